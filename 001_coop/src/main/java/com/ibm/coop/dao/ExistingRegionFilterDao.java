/*
 * Declares save, delete and fetch for ExistingRegionFilter records. Delete and fetch take
 * differently named int keys, erfId and queryId, so the value used to read a filter need not be
 * the one used to delete it.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.ExistingRegionFilter;

public interface ExistingRegionFilterDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

    public void saveExistingRegionFilter(ExistingRegionFilter erf) throws Exception;

    public void deleteExistingRegionFilter(int erfId) throws Exception;

    public ExistingRegionFilter getExistingRegionFilter(int queryId) throws Exception;
}
