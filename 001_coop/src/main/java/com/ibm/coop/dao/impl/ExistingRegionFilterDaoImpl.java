/*
 * Stores, removes and reads the existing-region filter rows tied to a custom query, kept in
 * COOPT.EXISTINGREGIONFILTER as pairs of custom-query key and area id. Each method opens its own
 * connection, runs one prepared statement and closes what it opened in a finally block, so calls
 * share no state.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.ExistingRegionFilterDao;
import com.ibm.coop.dto.ExistingRegionFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExistingRegionFilterDaoImpl extends BaseDaoImpl implements ExistingRegionFilterDao {
	public static final String COPYRIGHT = "Coop_1.0\n\n" 
			+ "Licensed Materials - Property of IBM\n\n\n"
			+ "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n\n";
	
	/**
	 * Inserts a new row on each call; nothing here checks for an existing row with the same
	 * custom-query key.
	 */
	@Override
	public void saveExistingRegionFilter(ExistingRegionFilter existingRegionFilter) throws Exception {	
		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = getConnection();

			String query = "INSERT INTO COOPT.EXISTINGREGIONFILTER (CUSTOMQUERY_FK, AREA_ID) VALUES (?,?)";

			ps = connection.prepareStatement(query);
			ps.setInt(1, existingRegionFilter.getCustomQueryId());
			ps.setInt(2, existingRegionFilter.getAreaId());

			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}
	
	/**
	 * Removes every filter row for the custom query, whether there are none, one or many.
	 */
	@Override
	public void deleteExistingRegionFilter(int customQueryId) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		
		String query = "DELETE FROM COOPT.EXISTINGREGIONFILTER where CUSTOMQUERY_FK = ?";

		try {
			connection = getConnection();

			ps = connection.prepareStatement(query);
			ps.setInt(1, customQueryId);
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}	
	}

	/**
	 * Returns the first matching row, or null when there is none; the custom-query id is copied
	 * from the argument rather than read back from the row.
	 */
	@Override
	public ExistingRegionFilter getExistingRegionFilter(int customQueryId) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		ExistingRegionFilter existingRegionFilter = null;
		
		String query = "SELECT EXISTINGREGIONFILTER_PK, AREA_ID FROM COOPT.EXISTINGREGIONFILTER where CUSTOMQUERY_FK = ?";
		
		try {
			connection = getConnection();

			ps = connection.prepareStatement(query);
			ps.setInt(1, customQueryId);
			rs = ps.executeQuery();

			if (rs.next()) {
				existingRegionFilter = new ExistingRegionFilter();
				existingRegionFilter.setId(rs.getInt(1));
				existingRegionFilter.setCustomQueryId(customQueryId);
				existingRegionFilter.setAreaId(rs.getInt(2));
			}

			return existingRegionFilter;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

}
