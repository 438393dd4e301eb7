package com.ibm.coop.dao.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the JDBC DAOs. Each call of getConnection opens a new connection to the COOP database,
 * with auto-commit on; the caller closes it. The close methods accept null and stay quiet, since
 * they run in finally blocks.
 */
public class BaseDaoImpl {

	/** The COOP database; the system property coop.db.url changes it. */
	private static final String URL = System.getProperty("coop.db.url", "jdbc:db2://localhost:50000/COOP");

	protected Connection getConnection() throws SQLException, ClassNotFoundException {
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		return DriverManager.getConnection(URL);
	}

	public void close(Connection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Throwable t) {
		}
	}

	public void close(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (Throwable t) {
		}
	}

	public void close(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (Throwable t) {
		}
	}
}
