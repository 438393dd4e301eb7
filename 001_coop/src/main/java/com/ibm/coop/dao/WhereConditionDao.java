/*
 * Declares save, delete by id and fetch by id for WhereCondition records. It offers no update
 * method, so these three are the only operations on a condition.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.WhereCondition;

public interface WhereConditionDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public void saveWhereCondition(WhereCondition cond) throws Exception;
	
	public void deleteWhereCondition(int id) throws Exception;
	
	public WhereCondition getWhereCondition(int id) throws Exception;	
}
