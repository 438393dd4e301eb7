/*
 * Persists the per-layer attribute template rows of COOPT.ATTRIBUTE_INFOTEMPLATE, mapping them to
 * and from InfoAttribute, whose display name is stored in ALIAS_NAME. Single rows are inserted,
 * updated or deleted by layer id and attribute name, a layer's rows can be listed or all deleted,
 * and replaceAttributes swaps a layer's whole set in one transaction. Every method takes a fresh
 * connection from the inherited getConnection and hands its statement, result set and connection
 * to the inherited close helpers in finally, so nothing is shared between calls.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.AttributeInfoTemplateDao;
import com.ibm.coop.dto.InfoAttribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AttributeInfoTemplateDaoImpl extends BaseDaoImpl implements
		AttributeInfoTemplateDao {

	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Acme Systems\n\n\n(C) Copyright Acme Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";

	/**
	 * Save attribute to database
	 * @param infoAttribute
	 * @throws Exception
	 */
	@Override
	public void saveAttribute(InfoAttribute infoAttribute) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		try {
			String sql = "INSERT INTO COOPT.ATTRIBUTE_INFOTEMPLATE (DATA_LAYERS_FK, " + 
					"ATTRIBUTE_NAME, ALIAS_NAME, DISTRIBUTION_ATTRIBUTE) VALUES (?,?,?,?)";
			ps = connection.prepareStatement(sql);
			// Values bind in the column order of the INSERT; no generated key is read back, so the
			// passed InfoAttribute keeps whatever id it already had.
			ps.setInt(1, infoAttribute.getLayerId());
			ps.setString(2, infoAttribute.getAttributeName());
			ps.setString(3, infoAttribute.getDisplayName());
			ps.setBoolean(4, infoAttribute.isDistribution());

			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}

	/**
	 * Delete attribute template from database using layerId and attribute name
	 * @param  layerId - layerID
	 * @param  attribute - attribute name
	 * @throws Exception
	 */
	@Override
	public void deleteAttribute(String attribute, int layerId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		try {
			String sql = "DELETE FROM COOPT.ATTRIBUTE_INFOTEMPLATE where DATA_LAYERS_FK = ? AND ATTRIBUTE_NAME = ?";
			ps = connection.prepareStatement(sql);
			// The layer id binds first although it is the second argument, matching the WHERE
			// clause order; a name absent from the layer deletes nothing and raises no error.
			ps.setInt(1, layerId);
			ps.setString(2, attribute);
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}
	
	/**
	 * Delete attribute templates by layerId
	 * @param layerId
	 * @throws Exception
	 */
	@Override
	public void deleteAttributes(int layerId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		try {
			// Removes every template row of the layer; a layer with no rows is not an error.
			String sql = "DELETE FROM COOPT.ATTRIBUTE_INFOTEMPLATE where DATA_LAYERS_FK = ?";
			ps = connection.prepareStatement(sql);
			ps.setInt(1, layerId);
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}

	/**
	 * Get attributes for a layer using the layerId
	 * @param layerId
	 * @return array list of InfoAttributes
	 * @throws Exception
	 */
	@Override
	public List<InfoAttribute> getAttributes(int layerId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<InfoAttribute> list = new ArrayList<InfoAttribute>();

		try {
			StringBuffer sqlSB = new StringBuffer(
					"SELECT * FROM COOPT.ATTRIBUTE_INFOTEMPLATE where DATA_LAYERS_FK = ? ORDER BY ATTRIBUTE_NAME");

			ps = connection.prepareStatement(sqlSB.toString());
			ps.setInt(1, layerId);

			rs = ps.executeQuery();

			InfoAttribute attr;
			
			while (rs.next()) {
				attr = new InfoAttribute();
				// Columns are read by position from SELECT *, so the table order must be id, layer
				// key, attribute name, alias, distribution flag; a different order would fill the
				// wrong fields.
				attr.setId(rs.getInt(1));
				attr.setLayerId(rs.getInt(2));
				attr.setAttributeName(rs.getString(3));
				attr.setDisplayName(rs.getString(4));
				attr.setDistribution(rs.getBoolean(5));

				list.add(attr);
			}	
			
			// With no matching rows an empty list is returned, not null.
			return list;
			
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}
	
	/**
	 * Get attribute names for a layer using the layerId
	 * 
	 * @param layerId
	 * @return list of attribute names, ordered by name
	 * @throws Exception
	 */
	@Override
	public List<String> getAttributeNames(int layerId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<String>();

		try {
			StringBuffer sqlSB = new StringBuffer(
					"SELECT ATTRIBUTE_NAME FROM COOPT.ATTRIBUTE_INFOTEMPLATE where DATA_LAYERS_FK = ? ORDER BY ATTRIBUTE_NAME");

			ps = connection.prepareStatement(sqlSB.toString());
			ps.setInt(1, layerId);

			rs = ps.executeQuery();

			while (rs.next()) {
				// Only the names are read, in the same ATTRIBUTE_NAME order that getAttributes
				// uses.
				list.add(rs.getString(1));
			}	
			
			return list;
			
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Replace all attributes with new attributes
	 * @param layerId
	 * @param attributes
	 * @throws Exception
	 */
	@Override
	public void replaceAttributes(int layerId, List<InfoAttribute> attributes) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		try {
			// Auto-commit is off so the delete and all inserts are committed together, or undone
			// by the rollback in the catch; an empty list leaves the layer with no rows.
			connection.setAutoCommit(false);
			
			ps = connection.prepareStatement(
					"DELETE FROM COOPT.ATTRIBUTE_INFOTEMPLATE where DATA_LAYERS_FK = ?");
			ps.setInt(1, layerId);
			ps.executeUpdate();
			// Each statement is closed and nulled right after use, so finally closes only a
			// statement left open by a failure and never one already closed.
			close(ps);
			ps = null;
			
			for (InfoAttribute a : attributes) {
				ps = connection.prepareStatement("INSERT INTO COOPT.ATTRIBUTE_INFOTEMPLATE (DATA_LAYERS_FK, " + 
						"ATTRIBUTE_NAME, ALIAS_NAME, DISTRIBUTION_ATTRIBUTE) VALUES (?,?,?,?)");
				// Each new row takes its layer key from the attribute itself, not from the layerId
				// argument used by the delete.
				ps.setInt(1, a.getLayerId());
				ps.setString(2, a.getAttributeName());
				ps.setString(3, a.getDisplayName());
				ps.setBoolean(4, a.isDistribution());
				ps.executeUpdate();
				close(ps);
				ps = null;
			}
			connection.commit();
		} catch (Exception ex) {
			// Rollback happens before rethrowing, so the caller sees the original failure and the
			// layer keeps its old rows.
			connection.rollback();
			throw ex;
		} finally {
			close(ps);
			close(connection);
		}
	}

	/**
	 * Update attribute info in database
	 * @param attribute
	 * @throws Exception
	 */
	@Override
	public void updateAttribute(InfoAttribute attribute) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		try {
			String sql = "UPDATE COOPT.ATTRIBUTE_INFOTEMPLATE " + 
					"SET ALIAS_NAME = ?, DISTRIBUTION_ATTRIBUTE = ? " + 
					"WHERE DATA_LAYERS_FK = ? AND ATTRIBUTE_NAME = ?";
			ps = connection.prepareStatement(sql);
			// Only alias and distribution flag change; the row is found by layer and attribute
			// name, so an unmatched pair updates nothing without error.
			ps.setString(1, attribute.getDisplayName());
			ps.setBoolean(2, attribute.isDistribution());
			ps.setInt(3, attribute.getLayerId());
			ps.setString(4, attribute.getAttributeName());
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}
}
