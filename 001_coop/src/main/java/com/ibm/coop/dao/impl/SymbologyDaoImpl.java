/*
 * Inserts, reads, updates and deletes rows of COOPT.LAYER_SYMBOLOGY, all keyed by the layer
 * foreign key DATA_LAYERS_FK rather than by the row's own primary key. Each method gets a
 * connection from the inherited getConnection, binds values to a prepared statement, runs it, and
 * closes the statement and connection in a finally block, so both are released even when the SQL
 * throws. The read returns only the first matching row, or null when there is none. Update and
 * delete touch every row for the layer, and save does not check for an existing row first.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.SymbologyDao;
import com.ibm.coop.dto.Symbology;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SymbologyDaoImpl extends BaseDaoImpl implements SymbologyDao {
	
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.SymbologyDao#saveSymbology(com.ibm.coop.dto.Symbology)
	 */
	@Override
	public void saveSymbology(Symbology symbology) throws Exception {
		// Taken before the try, so if this throws there is nothing to release; once it returns,
		// the finally block is responsible for closing it.
		Connection conn = getConnection();
		PreparedStatement ps = null;
		String query = "INSERT INTO COOPT.LAYER_SYMBOLOGY " +
				"(DATA_LAYERS_FK, TYPE, SYMBOLOGY, LINE_COLOR, FILL_COLOR) " +
				"VALUES (?,?,?,?,?)";
		try {
			ps = conn.prepareStatement(query);
			// Binding order follows the column list above: layer key, type, symbology text, line
			// colour, fill colour.
			ps.setInt(1, symbology.getLayerId());
			ps.setInt(2, symbology.getType());
			ps.setString(3, symbology.getData());
			ps.setString(4, symbology.getLineColor());
			ps.setString(5, symbology.getFillColor());
			ps.executeUpdate();
		} finally {
			close(ps);
			close(conn);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.SymbologyDao#getSymbologyInformation(int)
	 */
	@Override
	public Symbology getSymbologyInformation(int layerId) throws Exception {
		Symbology symbology = null;
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "SELECT LAYERSYMBO_PK, TYPE, SYMBOLOGY, " +
				"LINE_COLOR, FILL_COLOR FROM COOPT.LAYER_SYMBOLOGY " +
				"WHERE DATA_LAYERS_FK =?";
		try {
			ps = conn.prepareStatement(query);
			ps.setInt(1, layerId);
			rs = ps.executeQuery();
			// Only the first row is read; with no ORDER BY, which row that is depends on the
			// database when a layer has several.
			if (rs.next()) {
				symbology = new Symbology();
				symbology.setSymbolId(rs.getInt(1));
				// The layer id is taken from the argument rather than selected, since it is the
				// value the WHERE clause matched.
				symbology.setLayerId(layerId);
				symbology.setType(rs.getInt(2));
				symbology.setData(rs.getString(3));
				symbology.setLineColor(rs.getString(4));
				symbology.setFillColor(rs.getString(5));				
			}
		} finally {
			// Closed in reverse order of opening: result set, then statement, then connection.
			close(rs);
			close(ps);
			close(conn);
		}
		return symbology;
	}

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.SymbologyDao#deleteSymbology(int)
	 */
	@Override
	public void deleteSymbology(int layerId) throws Exception {
		Connection conn = getConnection();
		PreparedStatement ps = null;
		String query = "DELETE FROM COOPT.LAYER_SYMBOLOGY " +
				"WHERE DATA_LAYERS_FK = ?";
		try {
			ps = conn.prepareStatement(query);
			ps.setInt(1, layerId);
			ps.executeUpdate();
		} finally {
			close(ps);
			close(conn);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.SymbologyDao#updateSymbology(com.ibm.coop.dto.Symbology)
	 */
	@Override
	public void updateSymbology(Symbology symbology) throws Exception {
		Connection conn = getConnection();
		PreparedStatement ps = null;
		// The update matches on the layer key, so the DTO's symbol id is ignored; if no row
		// exists, executeUpdate changes nothing and no error is raised.
		String query = "UPDATE COOPT.LAYER_SYMBOLOGY " +
				"SET TYPE=?, SYMBOLOGY=?, LINE_COLOR=?, FILL_COLOR=? " +
				"WHERE DATA_LAYERS_FK =?";
		try {
			ps = conn.prepareStatement(query);
			ps.setInt(1, symbology.getType());
			ps.setString(2, symbology.getData());
			ps.setString(3, symbology.getLineColor());
			ps.setString(4, symbology.getFillColor());
			// Parameter 5 is the WHERE placeholder, bound last to match its position after the
			// four SET values.
			ps.setInt(5, symbology.getLayerId());
			ps.executeUpdate();
		} finally {
			close(ps);
			close(conn);
		}
	}

}
