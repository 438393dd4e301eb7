/*
 * Saves, deletes and loads rows of COOPT.WHERECONDITION, each tied to a custom query through
 * CUSTOMQUERY_FK. Every method follows the same pattern: get a connection from the inherited
 * getConnection, bind a prepared statement, execute it, and close the resources in a finally
 * block. Saving names its 15 columns explicitly, but loading uses SELECT * and reads by position,
 * so it relies on the table's physical column order. That order differs from the insert list: the
 * time and date-type columns come after VALUE. Loading yields null when no row exists and the last
 * row read when several share the query id.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.WhereConditionDao;
import com.ibm.coop.dto.WhereCondition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class WhereConditionDaoImpl extends BaseDaoImpl implements WhereConditionDao {
	
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.WhereConditionDao#saveWhereCondition(com.ibm.coop.dto.WhereCondition)
	 */
	@Override
	public void saveWhereCondition(WhereCondition whereCondition) throws Exception {
		Connection conn = getConnection();
		PreparedStatement ps = null;
		// Each of the 15 placeholders maps, in order, to one setter call below; adding a column
		// means changing the list, the placeholder count and the indexes together.
		String query = "INSERT INTO COOPT.WHERECONDITION (" +
				"CUSTOMQUERY_FK, STARTDATE, ENDDATE, STARTTIME, " +
				"ENDTIME, DATETYPE, LOCATIONTYPE, STREETNAME, " +
				"CITYNAME, STATE, ZIPCODE, SPATIALEXTENT, " +
				"NEARBY, VALUE, GEOMETRY" +
				") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			ps = conn.prepareStatement(query);
			ps.setInt(1, whereCondition.getCustomQueryId());
			ps.setString(2, whereCondition.getStartDate());
			ps.setString(3, whereCondition.getEndDate());
			ps.setString(4, whereCondition.getStartTime());
			ps.setString(5, whereCondition.getEndTime());
			ps.setString(6, whereCondition.getDateType());
			ps.setString(7, whereCondition.getLocationType());
			ps.setString(8, whereCondition.getStreetName());
			ps.setString(9, whereCondition.getCityName());
			ps.setString(10, whereCondition.getState());
			ps.setString(11, whereCondition.getZipCode());
			ps.setString(12, whereCondition.getSpatialExtent());
			ps.setString(13, whereCondition.getNearBy());
			ps.setString(14, whereCondition.getValue());
			ps.setString(15, whereCondition.getGeometry());
			ps.executeUpdate();
		} finally {
			close(ps);
			close(conn);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.WhereConditionDao#deleteWhereCondition(int)
	 */
	@Override
	public void deleteWhereCondition(int customQueryId) throws Exception {
		Connection conn = getConnection();
		PreparedStatement ps = null;
		// Removes every condition row for the query, not just one; a query with no rows is a
		// no-op.
		String query = "DELETE FROM COOPT.WHERECONDITION where " +
				"CUSTOMQUERY_FK = ?";
		try {
			ps = conn.prepareStatement(query);
			ps.setInt(1, customQueryId);
			ps.executeUpdate();
		} finally {
			close(ps);
			close(conn);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.coop.dao.WhereConditionDao#getWhereCondition(int)
	 */
	@Override
	public WhereCondition getWhereCondition(int customQueryId) throws Exception {
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// SELECT * ties the positional getters below to the table's column order, so adding or
		// reordering a table column shifts every index.
		String query = "SELECT * FROM COOPT.WHERECONDITION " +
				"where CUSTOMQUERY_FK = ?";
		WhereCondition whereCondition = null;
		try {
			ps = conn.prepareStatement(query);
			ps.setInt(1, customQueryId);
			rs = ps.executeQuery();
			// Each row replaces the previous object, so if several rows match, the result is the
			// last one the database returns.
			while(rs.next()) {
				whereCondition = new WhereCondition();
				// Position 1 is read as the row id and 2 as the query key; positions 13 to 15 hold
				// start time, end time and date type, unlike in the insert order.
				whereCondition.setId(rs.getInt(1));
				whereCondition.setCustomQueryId(rs.getInt(2));
				whereCondition.setStartDate(rs.getString(3));
				whereCondition.setEndDate(rs.getString(4));
				whereCondition.setLocationType(rs.getString(5));
				whereCondition.setStreetName(rs.getString(6));
				whereCondition.setCityName(rs.getString(7));
				whereCondition.setState(rs.getString(8));
				whereCondition.setZipCode(rs.getString(9));
				whereCondition.setSpatialExtent(rs.getString(10));
				whereCondition.setNearBy(rs.getString(11));
				whereCondition.setValue(rs.getString(12));
				whereCondition.setStartTime(rs.getString(13));
				whereCondition.setEndTime(rs.getString(14));
				whereCondition.setDateType(rs.getString(15));
				whereCondition.setGeometry(rs.getString(16));
			}			
		} finally {
			close(rs);
			close(ps);
			close(conn);
		}
		// Null when no row matched the query id.
		return whereCondition;
	}

}
