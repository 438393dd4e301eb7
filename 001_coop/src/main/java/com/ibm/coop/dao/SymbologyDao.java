/*
 * Declares storage of a layer's symbology: save, update, fetch and delete. Fetch and delete are
 * keyed by layer id, and fetch returns a single Symbology for that layer.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.Symbology;

public interface SymbologyDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public void saveSymbology(Symbology cond) throws Exception;
	
	public Symbology getSymbologyInformation(int layerId) throws Exception;
	
	public void deleteSymbology(int layerId) throws Exception;
	
	public void updateSymbology(Symbology newSymbology) throws Exception;
}
