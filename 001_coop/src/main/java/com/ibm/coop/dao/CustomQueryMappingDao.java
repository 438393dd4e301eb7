/*
 * Declares storage of custom query mappings: a whole list is saved in one call, and reads and
 * deletes go by a single int key, fk. deleteByLayer removes mappings by a data layer id instead of
 * that key.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.CustomQueryMapping;

import java.util.List;

public interface CustomQueryMappingDao {

    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public void saveCustomQueryMapping(List<CustomQueryMapping> mappings) throws Exception;	
	
	public void deleteCustomQueryMapping(int fk) throws Exception;
	
	public List<CustomQueryMapping> getCustomQueryMapping(int fk) throws Exception;
	
	public void deleteByLayer(int layerId) throws Exception;
}
