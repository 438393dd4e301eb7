/*
 * Declares storage of saved custom queries: list an owner's queries, save one, delete one by
 * numeric id, or fetch one by id or by name through two overloads of getCustomQuery. Every method
 * throws a checked Exception on failure.
 */
package com.ibm.coop.dao;

import com.ibm.coop.dto.CustomQuery;

import java.util.List;

public interface CustomQueryDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	public List<CustomQuery> getAllQueries(String owner) throws Exception;	
	
	public void saveCustomQuery(CustomQuery query) throws Exception;
	
	public void deleteCustomQuery(int id) throws Exception;
	
	public CustomQuery getCustomQuery(int id) throws Exception;
	
	public CustomQuery getCustomQuery(String name) throws Exception;
}
