/*
 * Declares maintenance of layer types: save, update, delete by int id, an existence check by id,
 * the full list, and resolving a type name to its int id. Every method throws a checked Exception.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.LayerType;

import java.util.List;

public interface LayerTypeDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public boolean doesTypeExist(int id) throws Exception;

	public void save(LayerType layerType) throws Exception;
	
	public void delete(int id) throws Exception;
	
	public void update(LayerType layerType) throws Exception;
	
	public List<LayerType> getAllLayerTypes() throws Exception;
	
	public int getLayerTypeId(String name) throws Exception;
}
