package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.CustomQueryDao;
import com.ibm.coop.dto.CustomQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Implements database operations related to CUSTOMQUERY
 *
 */
public class CustomQueryDaoImpl extends BaseDaoImpl implements CustomQueryDao {

	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Acme Systems\n\n\n(C) Copyright Acme Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";

    /**
     * Get all queries that user can see
     *
     * @param userName - logged in username
     * @return list of CustomQuerys - the user's own queries and all public queries
     * @exception Exception
     */
	@Override
	public List<CustomQuery> getAllQueries(String userName) throws Exception {
		
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<CustomQuery> customQueryList = new ArrayList<CustomQuery>();
		
		// Returns the user's own queries together with every query whose visibility is exactly
		// 'public', sorted by name. Each matching row is returned once.
		String sql = "SELECT * FROM COOPT.CUSTOMQUERY WHERE USERNAME=? OR VISIBILITY='public' ORDER BY QUERYNAME";
		
		CustomQuery customQuery;
		
		try {
					
			ps = connection.prepareStatement(sql);
			ps.setString(1, userName);

			rs = ps.executeQuery();

			while (rs.next()) {
				customQuery = new CustomQuery();
				// Columns are read by position: key, query name, user name, visibility.
				customQuery.setId(rs.getInt(1));
				customQuery.setQueryName(rs.getString(2));
				customQuery.setUserName(rs.getString(3));
				customQuery.setVisibility(rs.getString(4));
				customQueryList.add(customQuery);
			}

			return customQueryList;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}

	}

    /**
     * Save a new Custom Query to database and set its generated id
     *
     * @param customQuery - query name user username and visibility
     * @exception Exception if cannot insert
     */
	@Override
	public void saveCustomQuery(CustomQuery customQuery) throws Exception {
		Connection connection = this.getConnection();

		String sql = "INSERT INTO COOPT.CUSTOMQUERY (QUERYNAME, USERNAME, VISIBILITY) VALUES (?,?,?)";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
					
			// Naming CUSTOMQUERY_PK asks the driver to return that generated column after the
			// insert.
			ps = connection.prepareStatement(sql, new String[]{"CUSTOMQUERY_PK"});
			ps.setString(1, customQuery.getQueryName());
			ps.setString(2, customQuery.getUserName());
			ps.setString(3, customQuery.getVisibility());
			ps.executeUpdate();
			
			rs = ps.getGeneratedKeys();
			// If no generated key comes back, the id on customQuery is left as it was.
			if(rs.next()){
				customQuery.setId(rs.getInt(1));
			}

		} finally {
			close(rs);
			close(ps);
			close(connection);
		}

	}
	
    /**
     * Delete custom query from database 
     *
     * @param customQueryId - custom query id
     * @exception Exception
     */
	@Override
	public void deleteCustomQuery(int customQueryId) throws Exception {
		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		
		// Only the query row is removed. Its CUSTOMQUERY_MAPPING rows are removed separately by
		// deleteCustomQueryMapping.
		String sql = "DELETE FROM COOPT.CUSTOMQUERY where CUSTOMQUERY_PK = ?";
		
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
	 * Get custom query from database by id
	 * @param customQueryId
	 * @return the custom query, or null if none is found
	 * @throws Exception
	 */
	@Override
	public CustomQuery getCustomQuery(int customQueryId) throws Exception {

		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "SELECT * FROM COOPT.CUSTOMQUERY where CUSTOMQUERY_PK = ?";
		CustomQuery query = null;

		try {
			ps = connection.prepareStatement(sql);
			ps.setInt(1, customQueryId);

			rs = ps.executeQuery();

			// If no row matches, query stays null, which the caller receives.
			while (rs.next()) {
				query = new CustomQuery();
				query.setId(rs.getInt(1));
				query.setQueryName(rs.getString(2));
				query.setUserName(rs.getString(3));
				query.setVisibility(rs.getString(4));
			}

			return query;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Get custom query from database by name
	 * @param queryName
	 * @return the custom query, or null if none is found
	 * @throws Exception
	 */
	@Override
	public CustomQuery getCustomQuery(String queryName) throws Exception {

		CustomQuery query = null;

		Connection connection = this.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		String sql = "SELECT * FROM COOPT.CUSTOMQUERY where QUERYNAME = ?";

		try {
			ps = connection.prepareStatement(sql);
			ps.setString(1, queryName);

			rs = ps.executeQuery();

			// If several queries share this name, each row overwrites query, so the last row read
			// is returned. If none matches, the result is null.
			while (rs.next()) {
				query = new CustomQuery();
				query.setId(rs.getInt(1));
				query.setQueryName(rs.getString(2));
				query.setUserName(rs.getString(3));
				query.setVisibility(rs.getString(4));
			}

			return query;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}
}
