/*
 * Looks up layer sources in COOPT.LAYER_SOURCES, returning either all of them or the key for one
 * source name; DataLayerDaoImpl uses the name lookup when it saves or updates a layer. Both
 * methods open their own connection and close it, along with the statement and result set, in a
 * finally block.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.LayerSourceDao;
import com.ibm.coop.dto.LayerSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of LayerSourceDao
 */
public class LayerSourceDaoImpl extends BaseDaoImpl implements LayerSourceDao {
	public static final String COPYRIGHT = "Coop_1.0\n\n" 
			+ "Licensed Materials - Property of IBM\n\n\n"
			+ "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n\n";

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.LayerSourceDao#getAllLayerSources()
	 */
	@Override
	public List<LayerSource> getAllLayerSources() throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		LayerSource source;
		// SELECT * is read by position, so column 1 must stay the key and column 2 the name; with
		// no ORDER BY, rows come back in whatever order the database returns them.
		String query = "SELECT * FROM COOPT.LAYER_SOURCES";
		ResultSet rs = null;

		List<LayerSource> sources = new ArrayList<LayerSource>();
		
		try {
			connection = getConnection();
	
			ps = connection.prepareStatement(query);
			rs = ps.executeQuery();
			
			while (rs.next()) {
				source = new LayerSource();
				source.setSourceId(rs.getInt(1));
				source.setSourceName(rs.getString(2));
				
				sources.add(source);
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
		
		return sources;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.LayerSourceDao#getLayerSourceId(java.lang.String)
	 */
	@Override
	public int getLayerSourceId(String layerSource) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query;
		
		// Callers get 0 when no source has this name.
		int sourceId = 0;
		
		try {
			connection = getConnection();

			query = "SELECT * FROM COOPT.LAYER_SOURCES WHERE SOURCE_NAME = ?";
			ps = connection.prepareStatement(query);
			ps.setString(1, layerSource);
			rs = ps.executeQuery();

			// If several rows share the name, the loop keeps the key of the last one read.
			while (rs.next()) {
				sourceId = rs.getInt(1);
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}

		return sourceId;
	}
}
