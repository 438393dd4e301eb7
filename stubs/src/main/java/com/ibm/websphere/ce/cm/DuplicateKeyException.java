/*
 * Stand-in for the exception that WebSphere's data sources throw on a unique-key violation. The
 * DB2 stand-in driver (com.ibm.db2.jcc.DB2Driver) throws it with DB2's error code -803.
 */
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class DuplicateKeyException extends SQLException {

	private static final long serialVersionUID = 1L;

	public DuplicateKeyException(SQLException cause) {
		super(cause.getMessage(), cause.getSQLState(), -803, cause);
	}
}
