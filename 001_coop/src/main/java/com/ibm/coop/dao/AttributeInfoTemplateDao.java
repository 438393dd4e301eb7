/*
 * Declares save, update, bulk replace, listing and deletion of InfoAttribute rows keyed by an int
 * layer id, shaped like AttributeFilterDao without its value lookup. Every method reports failure
 * as a checked Exception, so callers must handle or rethrow it.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.InfoAttribute;

import java.util.List;

public interface AttributeInfoTemplateDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";
	
	public void saveAttribute(InfoAttribute attr) throws Exception;
	
	public void updateAttribute(InfoAttribute attr) throws Exception;
	
	public void replaceAttributes(int layerId,List<InfoAttribute> attrs) throws Exception;
	
	public List<InfoAttribute> getAttributes(int layerId) throws Exception;
	
	public List<String> getAttributeNames(int layerId) throws Exception;
	
	public void deleteAttribute(String attributeName,int layerId) throws Exception;
	
	public void deleteAttributes(int layerId) throws Exception;
}
