/*
 * Declares the operations on per-layer filter attributes: save, update, replace all of a layer's
 * attributes, list them or their names, delete them, and read the values a column can take.
 * AttributeFilterDaoImpl backs these operations with JDBC.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.FilterAttribute;

import java.util.List;
import java.util.Set;

public interface AttributeFilterDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";
	
	public void saveAttribute(FilterAttribute attr) throws Exception;
	
	public void updateAttribute(FilterAttribute attr) throws Exception;
	
	public void replaceAttributes(int layerId,List<FilterAttribute> attrs) throws Exception;
	
	public List<FilterAttribute> getAttributes(int layerId) throws Exception;
	
	public List<String> getAttributeNames(int layerId) throws Exception;
	
	/**
	 * The layer is passed as text here, unlike the int ids elsewhere, and the implementation
	 * matches it against a view name.
	 */
	public Set<String> getAttributeValues(String layerId,String column) throws Exception;
	
	public void deleteAttribute(String attributeName,int layerId) throws Exception;
	
	public void deleteAttributes(int layerId) throws Exception;
}
