/*
 * Each test calls the data source service over REST and checks only the HTTP status: 401 without
 * the grant, 400 for a bad table request, 404 for an unknown id and 409 for a duplicate.
 */
package com.ibm.iss.asset.coop.rest;

import org.junit.Test;

/**
 * The checks of the data source service: the import grant, the URL form, the table, unknown
 * data sources and duplicate layers or destination tables.
 */
public class DatasourceServiceErrorsTest {

	@Test
	public void testWithoutImportAccess() throws Throwable {
		// Removes the coopadmins group's grant on import first; the finally block restores it,
		// even when a call fails, so the tests that follow still have it.
		TestUtils.issueREST("DELETE", "authService/resourceAccess/import/group/coopadmins", null, null, 200);
		try {
			TestUtils.issueREST("GET", "datasourceService/dataSources", null, null, 401);
			TestUtils.issueREST("POST", "datasourceService/tableData", DatasourceServiceTest.tableData("TRAFFIC.INCIDENTS"), null, 401);
		} finally {
			TestUtils.issueRESTPut("authService/resourceAccess/import/group/coopadmins", null, null);
		}
	}

	@Test
	public void testTableDataErrors() throws Throwable {
		String oracle = DatasourceServiceTest.tableData("TRAFFIC.INCIDENTS", "jdbc:oracle:thin:@localhost:1521:X");
		TestUtils.issueREST("POST", "datasourceService/tableData", oracle, null, 400);
		TestUtils.issueREST("POST", "datasourceService/tableData", DatasourceServiceTest.tableData("TRAFFIC.NO_SUCH_TABLE"), null, 400);
	}

	@Test
	public void testUnknownDataSource() throws Throwable {
		// The id 99999999 is taken to match no data source, so both the update and the delete must
		// report not found.
		TestUtils.issueREST("PUT", "datasourceService/dataSources/99999999", "{\"source\":{\"pollingInterval\":30}}", null, 404);
		TestUtils.issueREST("DELETE", "datasourceService/dataSources/99999999", null, null, 404);
	}

	@Test
	public void testDuplicates() throws Throwable {
		// The nanosecond clock makes the names unique per run, so the first import succeeds even
		// on a database with earlier runs; the next two reuse its layer name or its destination
		// table.
		long run = System.nanoTime();
		TestUtils.issueRESTPost("datasourceService/dataSources", DatasourceServiceTest.definition("Dup" + run, "DUP" + run, false), null, null, 200);
		TestUtils.issueREST("POST", "datasourceService/dataSources", DatasourceServiceTest.definition("Dup" + run, "OTHER" + run, false), null, 409);
		TestUtils.issueREST("POST", "datasourceService/dataSources", DatasourceServiceTest.definition("Other" + run, "DUP" + run, false), null, 409);
	}
}
