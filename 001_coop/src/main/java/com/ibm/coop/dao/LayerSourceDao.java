/*
 * Declares read-only access to layer sources: the full list, and the int id that belongs to a
 * source name. It declares no method that writes.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.LayerSource;

import java.util.List;

public interface LayerSourceDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public List<LayerSource> getAllLayerSources() throws Exception;
	
	public int getLayerSourceId(String name) throws Exception;
}
