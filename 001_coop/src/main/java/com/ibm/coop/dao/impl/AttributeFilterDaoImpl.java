/*
 * Keeps the per-layer attribute rows of COOPT.ATTRIBUTE_DISPLAYNAME, each holding a layer key,
 * attribute name, display name and enumerated flag, and reads candidate filter values from
 * IOC.FILTER_DATA. Every method opens its own connection and closes it in finally. Only
 * replaceAttributes runs several statements, and it alone turns off auto-commit; the rest run one
 * statement each.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.AttributeFilterDao;
import com.ibm.coop.dto.FilterAttribute;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AttributeFilterDaoImpl extends BaseDaoImpl implements AttributeFilterDao {
    
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme Holdings\n\n" +
            "\n" +
            "(C) Copyright Acme Holdings 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Holdings.\n\n";

	@Override
	public void saveAttribute(FilterAttribute attr) throws Exception {
		Connection connection = getConnection();
		PreparedStatement ps  = null;
		try {
			ps = connection.prepareStatement("INSERT INTO COOPT.ATTRIBUTE_DISPLAYNAME (DATA_LAYERS_FK, ATTRIBUTE_NAME, ALIAS_NAME, ENUM) "
					+ "VALUES (?,?,?,?)");
			ps.setInt(1, attr.getLayerId());
			ps.setString(2, attr.getAttributeName());
			ps.setString(3, attr.getDisplayName());
			ps.setBoolean(4, attr.isEnumerated());
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}
	
	@Override
	public void replaceAttributes(int layerId, List<FilterAttribute> attrs) throws Exception {
		Connection connection = getConnection();
		PreparedStatement ps  = null;
		try {
			connection.setAutoCommit(false);  
			ps = connection.prepareStatement("DELETE FROM COOPT.ATTRIBUTE_DISPLAYNAME where DATA_LAYERS_FK = ?");
			ps.setInt(1, layerId);
			ps.executeUpdate();
			// Closed and nulled after each use so the finally block only closes a statement left
			// open by an exception.
			close(ps);
			ps = null;
			for(FilterAttribute attr : attrs) {
				ps = connection.prepareStatement("INSERT INTO COOPT.ATTRIBUTE_DISPLAYNAME (DATA_LAYERS_FK, ATTRIBUTE_NAME, ALIAS_NAME, ENUM) "
						+ "VALUES (?,?,?,?)");
				ps.setInt(1, attr.getLayerId());
				ps.setString(2, attr.getAttributeName());
				ps.setString(3, attr.getDisplayName());
				ps.setBoolean(4, attr.isEnumerated());
				ps.executeUpdate();
				close(ps);
				ps = null;
			}
			connection.commit();
		} catch(Exception e){
			connection.rollback();
			throw e;
		} finally {
			close(ps);
			close(connection);
		}
	}

	@Override
	public void updateAttribute(FilterAttribute attr) throws Exception {
		Connection connection = getConnection();
		PreparedStatement ps  = null;
		try {
			ps = connection.prepareStatement("UPDATE COOPT.ATTRIBUTE_DISPLAYNAME SET ALIAS_NAME = ?, ENUM = ? "
					+ "WHERE DATA_LAYERS_FK = ? AND ATTRIBUTE_NAME = ?");
			ps.setString(1, attr.getDisplayName());
			ps.setBoolean(2, attr.isEnumerated());
			ps.setInt(3, attr.getLayerId());
			ps.setString(4, attr.getAttributeName());
			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}

	@Override
	public List<FilterAttribute> getAttributes(int layerId) throws Exception {
		Connection connection     	  = getConnection();
		PreparedStatement ps      	  = null;
		ResultSet rs  			  	  = null;
		List<FilterAttribute> attributeList = new ArrayList<FilterAttribute>();
		try {
			// Columns are read by position, so this relies on the table order id, layer key,
			// attribute name, alias, enum flag. A layer with no rows yields an empty list.
			ps = connection.prepareStatement("SELECT * FROM COOPT.ATTRIBUTE_DISPLAYNAME where DATA_LAYERS_FK = ?"
					+ " ORDER BY ATTRIBUTE_NAME");
			ps.setInt(1,layerId);
			rs = ps.executeQuery();
			while(rs.next()) {
				FilterAttribute attribute = new FilterAttribute();
				attribute.setId(rs.getInt(1));
				attribute.setLayerId(rs.getInt(2));
				attribute.setAttributeName(rs.getString(3));
				attribute.setDisplayName(rs.getString(4));
				attribute.setEnumerated(rs.getBoolean(5));
				attributeList.add(attribute);
			}
			return attributeList;
		} finally {
			close(rs);
			close(ps);
            close(connection);
		}
	}
	
	@Override
	public Set<String> getAttributeValues(String layerId, String column) throws Exception {
		System.out.println("AttributeFilterDaoImpl.getAttributeValues for table: " + layerId + " column: " + column);
		Connection connection     	  = getConnection();
		PreparedStatement ps      	  = null;
		ResultSet rs  			  	  = null;
		Set<String> attributeList = new TreeSet<String>();
		try {
			String sql = "SELECT DATAVALUE FROM IOC.FILTER_DATA where VIEWNAME = ? "
					+ "AND COLUMNNAME= ? ";
			
			ps = connection.prepareStatement(sql);
			ps.setString(1, layerId);
			ps.setString(2, column);
			try {
				rs = ps.executeQuery();
				while(rs.next()) {
					// TreeSet.add throws NullPointerException for a null value, so nulls are
					// skipped here instead of ending the read.
					try {
						attributeList.add(rs.getString(1));
					} catch(Exception e){}
				}
			} catch(Exception e){}
			return attributeList;
		} finally {
			close(rs);
			close(ps);
            close(connection);
		}
	}

	@Override
	public List<String> getAttributeNames(int layerId) throws Exception {
		Connection connection     	  = getConnection();
		PreparedStatement ps      	  = null;
		ResultSet rs  			  	  = null;
		List<String> attributeList = new ArrayList<String>();
		try {
			// Names come back sorted by the database, with duplicates kept.
			ps = connection.prepareStatement("SELECT ATTRIBUTE_NAME FROM COOPT.ATTRIBUTE_DISPLAYNAME where DATA_LAYERS_FK = ?"
					+ " ORDER BY ATTRIBUTE_NAME");
			ps.setInt(1,layerId);
			rs = ps.executeQuery();
			while(rs.next()) {
				attributeList.add(rs.getString(1));
			}
			return attributeList;
		} finally {
			close(rs);
			close(ps);
            close(connection);
		}
	}
	
	@Override
	public void deleteAttribute(String attributeName,int layerId) throws Exception {
		Connection connection     	  = getConnection();
		PreparedStatement ps      	  = null;
		try {
			ps = connection.prepareStatement("DELETE FROM COOPT.ATTRIBUTE_DISPLAYNAME where DATA_LAYERS_FK = ? AND ATTRIBUTE_NAME = ?");
			ps.setInt  (1, layerId);
			ps.setString(2, attributeName);
			ps.executeUpdate();
		} finally {
			close(ps);
            close(connection);
		}
	}
	
	@Override
	public void deleteAttributes(int layerId) throws Exception {
		Connection connection     	  = getConnection();
		PreparedStatement ps      	  = null;
		try {
			ps = connection.prepareStatement("DELETE FROM COOPT.ATTRIBUTE_DISPLAYNAME where DATA_LAYERS_FK = ?");
			ps.setInt(1, layerId);
			ps.executeUpdate();
		} finally {
			close(ps);
            close(connection);
		}
	}
}
