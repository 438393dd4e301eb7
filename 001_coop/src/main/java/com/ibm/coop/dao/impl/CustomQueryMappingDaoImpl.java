/*
 * Stores the condition rows of COOPT.CUSTOMQUERY_MAPPING, each linking a custom query id to a
 * layer, attribute name, operator and value. Mappings are written in bulk, read back for one
 * query, and removed either by query id or by layer id, the latter clearing conditions of every
 * query that touches that layer. Each method opens its own connection through the inherited
 * getConnection and releases it through the inherited close helpers in finally.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.CustomQueryMappingDao;
import com.ibm.coop.dto.CustomQueryMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Implements database operations related to CUSTOMQUERY_MAPPING
 *
 */
public class CustomQueryMappingDaoImpl extends BaseDaoImpl implements CustomQueryMappingDao {

	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Acme Systems\n\n\n(C) Copyright Acme Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";

    /**
     * Save custom query mapping to database 
     * @param customQueryMappingList
     * @exception Exception
     */
	@Override
	public void saveCustomQueryMapping(List<CustomQueryMapping> customQueryMappingList) throws Exception {
		// One connection serves every insert of this call and is closed once after the loop.
		Connection connection = this.getConnection();
		
		String sql = "INSERT INTO COOPT.CUSTOMQUERY_MAPPING (" + 
				"CUSTOMQUERY_FK, DATA_LAYERS_FK, ATTRIBUTENAME, OPERATOR, ATTRIBUTEVALUE) VALUES (?,?,?,?,?)";
		
		Iterator<CustomQueryMapping> customQueryMappingIter = customQueryMappingList.iterator();
		
		try {
			// Each mapping gets its own prepared statement and insert; no commit or rollback is
			// issued here, so rows written before a failing insert are not undone by this method,
			// and an empty list writes nothing.
			while (customQueryMappingIter.hasNext()) {
				CustomQueryMapping customQueryMapping = customQueryMappingIter.next();
				PreparedStatement ps = connection.prepareStatement(sql);
				// The custom query id is taken as the caller set it, for example the generated key
				// that saveCustomQuery in CustomQueryDaoImpl writes back.
				ps.setInt(1, customQueryMapping.getCustomQueryId());
				ps.setInt(2, customQueryMapping.getDataLayerId());
				ps.setString(3, customQueryMapping.getAttributeName());
				ps.setString(4, customQueryMapping.getOperator());
				ps.setString(5, customQueryMapping.getAttributeValue());
				ps.executeUpdate();
				close(ps);
			}
		} finally {
			close(connection);
		}
	}

    /**
     * Delete customqueryMapping by queryId 
     *
     * @param customQueryId - query id
     * @exception Exception
     */
	@Override
	public void deleteCustomQueryMapping(int customQueryId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		// Removes every condition of the query; no matching rows is not an error.
		String sql = "DELETE FROM COOPT.CUSTOMQUERY_MAPPING where CUSTOMQUERY_FK = ?";
		
		try {
					
			ps = connection.prepareStatement(sql);
			ps.setInt(1, customQueryId);
			ps.executeUpdate();

		} finally {
			close(ps);
			close(connection);
		}
	}

	/**
	 * Get info for custom query by custom query id
	 * @param customQueryId
	 * @return list of mappings for the custom query
	 * @throws Exception
	 */
	@Override
	public List<CustomQueryMapping> getCustomQueryMapping(int customQueryId) throws Exception {

		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		
		List<CustomQueryMapping> customQueryMappingList = new ArrayList<CustomQueryMapping>();
		
		String sql = "SELECT * FROM COOPT.CUSTOMQUERY_MAPPING where CUSTOMQUERY_FK = ?";
		 
		CustomQueryMapping customQueryMapping;
		
		try {
					
			ps = connection.prepareStatement(sql);
			ps.setInt(1, customQueryId);

			rs = ps.executeQuery();

			while (rs.next()) {
				customQueryMapping = new CustomQueryMapping();
				// Columns are read by position from SELECT *, in the order id, query key, layer
				// key, attribute name, operator, value.
				customQueryMapping.setId(rs.getInt(1));
				customQueryMapping.setCustomQueryId(rs.getInt(2));
				customQueryMapping.setDataLayerId(rs.getInt(3));
				customQueryMapping.setAttributeName(rs.getString(4));
				customQueryMapping.setOperator(rs.getString(5));
				customQueryMapping.setAttributeValue(rs.getString(6));
				customQueryMappingList.add(customQueryMapping);
			}

			// A query without conditions yields an empty list, not null.
			return customQueryMappingList;
			
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Delete all custom query mappings for a given layer
	 *
	 * @param layerId - layer id
	 * @throws Exception
	 */
	@Override
	public void deleteByLayer(int layerId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;

		// Keyed by layer rather than query, so conditions of several queries can go at once; the
		// CUSTOMQUERY rows themselves are left in place.
		String sql = "DELETE FROM COOPT.CUSTOMQUERY_MAPPING WHERE DATA_LAYERS_FK = ?";

		try {
			ps = connection.prepareStatement(sql);
			ps.setInt(1, layerId);
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}
}
