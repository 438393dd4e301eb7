/*
 * Declares persistence of data layers: create, update and delete, lookup by name or by int id, an
 * existence check and a full listing. Two further queries narrow the list to the layers a given
 * user may see, taking a user id and a collection of role names, and one of them also filters by a
 * layer type passed as text.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.DataLayer;

import java.util.Collection;
import java.util.List;

public interface DataLayerDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public void saveDataLayer(DataLayer dl) throws Exception;
	
	public List<DataLayer> getAllDataLayers() throws Exception;
	
	public DataLayer getDataLayer(String name) throws Exception;
	
	public DataLayer getDataLayer(int id) throws Exception;
	
	public boolean  doesLayerExist(int id) throws Exception;
	
	public void deleteDataLayer(int id) throws Exception;
	
	public void updateDataLayer(DataLayer dl) throws Exception;
	
	public List<DataLayer> getAllowedDataLayers(String userId,Collection<String> userRoles) throws Exception;
	
	public List<DataLayer> getAllowedDataLayersByType(String type,String userId,Collection<String> userRoles) throws Exception;
	
}
