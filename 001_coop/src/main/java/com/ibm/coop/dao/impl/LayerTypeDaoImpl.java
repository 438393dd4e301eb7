/*
 * Manages layer types in COOPT.LAYER_TYPES: it lists them by name, turns a name into its key,
 * checks that a key exists, and inserts, renames or deletes a type. Each method opens its own
 * connection through getConnection and hands the result set, statement and connection to close in
 * a finally block, so no state is kept between calls. DataLayerDaoImpl relies on getLayerTypeId to
 * store a type key for a layer.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.LayerTypeDao;
import com.ibm.coop.dto.LayerType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LayerTypeDaoImpl extends BaseDaoImpl implements LayerTypeDao {
	public static final String COPYRIGHT = "Coop_1.0\n\n" 
			+ "Licensed Materials - Property of IBM\n\n\n"
			+ "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n\n";

	
	/**
	 * Reads the SELECT * columns by position, so the key must stay first and the name second;
	 * ORDER BY TYPE_NAME returns the list sorted by name.
	 */
	@Override
	public List<LayerType> getAllLayerTypes() throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		LayerType layerType;
		List<LayerType> layerTypeList = new ArrayList<LayerType>();
		
		try {
			connection = getConnection();
			
			String s = "SELECT * FROM COOPT.LAYER_TYPES ORDER BY TYPE_NAME";
			ps = connection.prepareStatement(s);
			rs = ps.executeQuery();
			
			while (rs.next()) {
				layerType = new LayerType();
				
				layerType.setTypeId(rs.getInt(1));
				layerType.setTypeName(rs.getString(2));
				
				layerTypeList.add(layerType);
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
		
		return layerTypeList;
	}

	/**
	 * Returns 0 when no type has the name; when several match, the loop leaves the key of the last
	 * row read.
	 */
	@Override
	public int getLayerTypeId(String layerType) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		int typeId = 0;

		try {
			connection = getConnection();
			
			String query = "SELECT * FROM COOPT.LAYER_TYPES WHERE TYPE_NAME = ?";
			ps = connection.prepareStatement(query);
			ps.setString(1, layerType);
			rs = ps.executeQuery();

			while (rs.next()) {
				typeId = rs.getInt(1);
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
		
		return typeId;
	}

	/**
	 * Returns true when any row has the key; only whether a row exists is checked.
	 */
	@Override
	public boolean doesTypeExist(int typeId) throws Exception {
		boolean result = false;
		
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			connection = getConnection();
			
			String query = "SELECT LAYER_TYPES_PK FROM COOPT.LAYER_TYPES WHERE LAYER_TYPES_PK = ?";
			ps = connection.prepareStatement(query);
			ps.setInt(1, typeId);
			rs = ps.executeQuery();

			if (rs.next()) {
				result = true;
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
		
		return result;
	}

	/**
	 * Inserts only the name and asks for the generated LAYER_TYPES_PK, writing it back into the
	 * passed type when the driver returns it; otherwise the type keeps its old id.
	 */
	@Override
	public void save(LayerType type) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			connection = getConnection();
			
			String query = "INSERT INTO COOPT.LAYER_TYPES (TYPE_NAME) VALUES (?)";
			ps = connection.prepareStatement(query, new String[]{"LAYER_TYPES_PK"});
			ps.setString(1, type.getTypeName());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			
			if (rs.next()) {
				type.setTypeId(rs.getInt(1));
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Removes the type with this key; an unknown key changes no rows. Layers that point at the
	 * type are not touched here.
	 */
	@Override
	public void delete(int typeId) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			connection = getConnection();
			
			String query = "DELETE FROM COOPT.LAYER_TYPES WHERE LAYER_TYPES_PK = ?";
			ps = connection.prepareStatement(query);
			ps.setInt(1, typeId);
			ps.executeUpdate();
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Renames the type whose key is type.getTypeId(); the key itself cannot be changed through
	 * this call.
	 */
	@Override
	public void update(LayerType type) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			connection = getConnection();
			
			String query = "UPDATE COOPT.LAYER_TYPES SET TYPE_NAME = ? WHERE LAYER_TYPES_PK = ?";
			ps = connection.prepareStatement(query);
			ps.setString(1, type.getTypeName());
			ps.setInt(2, type.getTypeId());
			ps.executeUpdate();
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}
}
