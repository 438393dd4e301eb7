/*
 * Manages the analysis dimension linked to a fact type with plain JDBC: create inserts a dimension
 * and points the fact type at it, get reads that link, and deleteByFactTypeId takes it apart
 * again. Each method opens its own connection through BaseDaoImpl and closes it in finally. The
 * two writers turn off auto-commit, so their statements commit together or roll back together.
 */
package com.ibm.coop.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AnalysisDimensionDaoImpl extends BaseDaoImpl {

    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

    /**
     * Throws Throwable, so callers must catch broadly. If the driver returns no generated key, the
     * fact type is left unchanged but the new dimension row is still committed.
     */
    public void create(String name,String description,int factTypeId) throws Throwable{
        ResultSet rs 					= null;
        PreparedStatement adInsert 		= null;
        PreparedStatement ftInsert 		= null;		
        Connection connection       	= getConnection();
        int dimId						= 0;
        try {
            connection.setAutoCommit(false);
            // Naming the ID column here is what makes getGeneratedKeys return the new dimension's
            // key.
            adInsert = connection.prepareStatement("INSERT INTO CITY_HUB.ANALYSIS_DIMENSION (NAME, DESCRIPTION) VALUES (?, ?)",new String[] { "ID" });
            adInsert.setString(1, name);
            adInsert.setString(2, description);
            adInsert.executeUpdate();
            rs = adInsert.getGeneratedKeys();
            if (rs.next()) {
            	dimId = rs.getInt(1);
                ftInsert = connection.prepareStatement("UPDATE CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE SET ANALYSIS_DIMENSION_ID = ?, CLUSTERABLE = ? WHERE ID = ?");
                ftInsert.setInt(1,dimId);
                // A newly linked fact type is always marked not clusterable (0).
                ftInsert.setInt(2,0);
                ftInsert.setInt(3,factTypeId);
                ftInsert.executeUpdate();
            }
            connection.commit();
        }catch (Throwable t){
        	connection.rollback();
            throw t;
        }finally {
            close(rs);
            close(adInsert);
            close(ftInsert);
            close(connection);
        }	 				
    }
    
    /**
     * Returns -1 only when no fact type has this id; a fact type whose link is NULL gives 0,
     * because JDBC getInt returns 0 for SQL NULL.
     */
    public int get(int factTypeId) throws Throwable{
        ResultSet rs 					= null;
        PreparedStatement ps		 	= null;        
        Connection connection       	= getConnection();
        int result						= -1;
        try {
        	ps = connection.prepareStatement("SELECT ANALYSIS_DIMENSION_ID FROM CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE WHERE ID = ?");
        	ps.setInt(1, factTypeId);
        	rs = ps.executeQuery();
        	if(rs.next()){
        		result = rs.getInt(1);
        	}
        }catch (Throwable t){
        	throw t;
        }finally {
        	close(rs);
        	close(ps);
            close(connection);
        }   
        return result;
    }
    
    /**
     * Deletes the dimension linked to the fact type together with its references and the fact
     * type's link to it, all or nothing.
     */
    public void deleteByFactTypeId(int factTypeId) throws Throwable{
        ResultSet rs 		 					= null;
        PreparedStatement locatePs		 		= null;        
        PreparedStatement deleteRefPs			= null;
        PreparedStatement deleteDimPs			= null;
        PreparedStatement clearFtPs				= null;
        Connection connection       			= getConnection();
        int dimId								= 0;
        try {
        	connection.setAutoCommit(false);
        	locatePs = connection.prepareStatement("SELECT ANALYSIS_DIMENSION_ID FROM CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE WHERE ID = ?");
        	locatePs.setInt(1,factTypeId);
        	rs = locatePs.executeQuery();
        	// Order matters: references are removed and the fact type's link is cleared before the
        	// dimension row itself is deleted, so no row still points at the dimension when it
        	// goes.
        	while(rs.next()) {
        		dimId = rs.getInt(1);
        		deleteRefPs = connection.prepareStatement("DELETE FROM CITY_HUB.ANALYSIS_REFERENCE WHERE DIMENSION_ID = ?");
        		deleteRefPs.setInt(1, dimId);
        		deleteRefPs.executeUpdate();
        		
        		clearFtPs = connection.prepareStatement("UPDATE CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE SET ANALYSIS_DIMENSION_ID = NULL WHERE ID = ?");
        		clearFtPs.setInt(1, factTypeId);
        		clearFtPs.executeUpdate();
        		
        		deleteDimPs = connection.prepareStatement("DELETE FROM CITY_HUB.ANALYSIS_DIMENSION WHERE ID = ?");
        		deleteDimPs.setInt(1, dimId);
        		deleteDimPs.executeUpdate();
        	}
        	// If the fact type does not exist the loop never runs and the commit has nothing to
        	// apply.
        	connection.commit();
        }catch (Throwable t){
        	connection.rollback();
        	throw t;
        }finally {
        	close(rs);
        	close(deleteDimPs);
        	close(clearFtPs);
        	close(deleteRefPs);        	
        	close(locatePs);
            close(connection);
        }   
       
    }
}
