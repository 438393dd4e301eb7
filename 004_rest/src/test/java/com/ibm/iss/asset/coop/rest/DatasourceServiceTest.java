/*
 * Drives the data source REST service end to end against the DB2 database SOURCE_DB.
 * createSourceTable makes sure the outside table TRAFFIC.INCIDENTS exists, once for the class.
 * tableData and definition build the JSON bodies the service reads, and findDataSource picks one
 * data source out of a listing by its destination table. Import tests add a nanosecond suffix to
 * names so that reruns do not collide.
 */
package com.ibm.iss.asset.coop.rest;

import com.ibm.coop.dao.impl.AnalysisDimensionDaoImpl;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Describing a table of an outside database, and importing, listing, exporting, changing and
 * deleting data sources with their layers.
 */
public class DatasourceServiceTest {

	/**
	 * The outside database the import reads from; definition also writes it as the source dbUrl.
	 */
	static final String SOURCE_DB = "jdbc:db2://localhost:50000/SOURCEDB";

	@BeforeClass
	public static void createSourceTable() throws Exception {
		Connection conn = TestHost.connect(SOURCE_DB);
		try {
			// IF NOT EXISTS lets the setup run again on a database that already has the schema and
			// table; the connection is closed in finally even if a statement fails.
			TestHost.update(conn, "CREATE SCHEMA IF NOT EXISTS TRAFFIC");
			TestHost.update(conn, "CREATE TABLE IF NOT EXISTS TRAFFIC.INCIDENTS (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), "
					+ "AMOUNT DECIMAL(10,2), LATITUDE DOUBLE, LONGITUDE DOUBLE, PHOTO BLOB)");
		} finally {
			conn.close();
		}
	}

	static String tableData(String table) {
		return tableData(table, SOURCE_DB);
	}

	/**
	 * The body of a tableData request: the table name as given, the JDBC URL and the login, as one
	 * JSON object.
	 */
	static String tableData(String table, String url) {
		JSONObject jo = new JSONObject();
		jo.put("table", table);
		jo.put("url", url);
		jo.put("userid", "reader");
		jo.put("password", "secret");
		return jo.toString();
	}

	/** An import definition of one data source whose layer has colors, attributes and a grant. */
	static String definition(String name, String destTable, boolean dimension) {
		// Built by string concatenation, so name and destTable go in without JSON escaping and
		// must hold no quotes or backslashes; dimension becomes a bare true or false.
		return "[{\"destTable\":\"" + destTable + "\",\"layer\":{\"name\":\"" + name + "\",\"description\":\"Incidents\",\"type\":\"Point\","
				+ "\"source\":\"coop\",\"dimension\":" + dimension + ",\"symbology\":{\"type\":\"colors\",\"linecolor\":\"#112233\",\"fillcolor\":\"#445566\"},"
				+ "\"attributes\":{\"filter\":[{\"attributeName\":\"NAME\",\"displayName\":\"Name\",\"enumerated\":true}],"
				+ "\"information\":[{\"attributeName\":\"AMOUNT\",\"displayName\":\"Amount\",\"distribution\":true}]},"
				+ "\"resourceAccessList\":[{\"group\":\"coopadmins\"}]},"
				+ "\"source\":{\"table\":\"TRAFFIC.INCIDENTS\",\"primaryKeys\":\"ID\",\"primaryKeyTypes\":\"NUMBER\",\"shapeType\":\"point\","
				+ "\"latitudeColumn\":\"LATITUDE\",\"longitudeColumn\":\"LONGITUDE\",\"pollingInterval\":5,\"dbUrl\":\"" + SOURCE_DB + "\","
				+ "\"dbUser\":\"reader\",\"dbPassword\":\"secret\"}}]";
	}

	static JSONObject findDataSource(String response, String destTable) throws Exception {
		// Matches on the destTable key of each item; the callers here pass the table name in upper
		// case.
		return TestHost.findItem(response, "destTable", destTable);
	}

	@Test
	public void testTableData() throws Throwable {
		// The same table in three spellings: schema-qualified, bare lower case and quoted. The
		// service must resolve each to the same columns, and the table string is the assertion
		// message, so a failure names the spelling.
		for (String table : Arrays.asList("TRAFFIC.INCIDENTS", "incidents", "\"TRAFFIC\".\"INCIDENTS\"")) {
			JSONObject jo = JSONObject.parse((String) TestUtils.issueRESTPost("datasourceService/tableData", tableData(table), null, null, 200));
			JSONArray columns = (JSONArray) jo.get("columns");
			StringBuilder described = new StringBuilder();
			for (Object column : columns) {
				JSONObject c = (JSONObject) column;
				described.append(c.get("name")).append(' ').append(c.get("type")).append(' ').append(c.get("size")).append(' ').append(c.get("source")).append(';');
			}
			// The expected list leaves out the PHOTO BLOB column and adds STARTDAYOFWEEK and
			// DURATION with source false, which the CREATE TABLE above does not define; the
			// DECIMAL size is precision and scale, 10,2.
			Assert.assertEquals(table, "ID INTEGER 10 true;NAME VARCHAR 40 true;AMOUNT DECIMAL 10,2 true;LATITUDE DOUBLE 17 true;"
					+ "LONGITUDE DOUBLE 17 true;STARTDAYOFWEEK SMALLINT 5 false;DURATION INTEGER 10 false;", described.toString());
			Assert.assertEquals(Arrays.asList("ID"), jo.get("primaryKeys"));
			Assert.assertEquals(Arrays.asList("NUMBER"), jo.get("primaryKeyTypes"));
		}
	}

	@Test
	public void testImportListExportUpdateDelete() throws Throwable {
		long run = System.nanoTime();
		// Imported with dimension true, while the PLAIN source below uses false, so the export can
		// be checked for both values.
		TestUtils.issueRESTPost("datasourceService/dataSources", definition("Incidents" + run, "incidents" + run, true), null, null, 200);
		// A point source without shape, latitude and longitude columns
		TestUtils.issueRESTPost("datasourceService/dataSources", definition("Plain" + run, "PLAIN" + run, false)
				.replace("\"latitudeColumn\":\"LATITUDE\",\"longitudeColumn\":\"LONGITUDE\",", ""), null, null, 200);

		// The destination table was sent as incidents plus the run number, yet the listing holds
		// it in upper case.
		JSONObject ds = findDataSource((String) TestUtils.issueRESTGet("datasourceService/dataSources", null, null), "INCIDENTS" + run);
		JSONObject layer = (JSONObject) ds.get("layer");
		Assert.assertEquals("Incidents" + run, layer.get("name"));
		// The new layer's resource is V_ followed by the upper-case destination table.
		Assert.assertEquals("V_INCIDENTS" + run, TestHost.findItem((String) TestUtils.issueRESTGet("layerService/dataLayers", null, null), "name", "Incidents" + run).get("resource"));
		Assert.assertEquals(5, ((Number) ((JSONObject) ds.get("source")).get("pollingInterval")).intValue());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("export", "true");
		// With export=true the reply is wrapped under items before parsing, so findDataSource can
		// search it like the plain listing.
		JSONObject export = JSONObject.parse("{\"items\":" + TestUtils.issueRESTGet("datasourceService/dataSources", params, null) + "}");
		JSONObject exported = (JSONObject) findDataSource(export.toString(), "INCIDENTS" + run).get("layer");
		Assert.assertEquals(Boolean.TRUE, exported.get("dimension"));
		Assert.assertEquals("#112233", ((JSONObject) exported.get("symbology")).get("linecolor"));
		JSONObject attributes = (JSONObject) exported.get("attributes");
		Assert.assertEquals("NAME", ((JSONObject) ((JSONArray) attributes.get("filter")).get(0)).get("attributeName"));
		Assert.assertEquals("AMOUNT", ((JSONObject) ((JSONArray) attributes.get("information")).get(0)).get("attributeName"));
		Assert.assertEquals(Boolean.FALSE, ((JSONObject) findDataSource(export.toString(), "PLAIN" + run).get("layer")).get("dimension"));

		String id = String.valueOf(ds.get("id"));
		// The PUT body holds only the polling interval; reading back must show 30 where the import
		// set 5.
		TestUtils.issueRESTPut("datasourceService/dataSources/" + id, "{\"source\":{\"pollingInterval\":30}}", null);
		ds = findDataSource((String) TestUtils.issueRESTGet("datasourceService/dataSources", null, null), "INCIDENTS" + run);
		Assert.assertEquals(30, ((Number) ((JSONObject) ds.get("source")).get("pollingInterval")).intValue());

		TestUtils.issueRESTDelete("datasourceService/dataSources/" + id, null);
		// Once the source is deleted, the lookup returns null.
		Assert.assertNull(findDataSource((String) TestUtils.issueRESTGet("datasourceService/dataSources", null, null), "INCIDENTS" + run));
	}

	@Test
	public void testDeleteDimension() throws Throwable {
		// Works on the DAO directly with fact type 18000: it creates a dimension and then deletes
		// by that fact type.
		AnalysisDimensionDaoImpl dao = new AnalysisDimensionDaoImpl();
		dao.create("Dimension", "Test", 18000);
		dao.deleteByFactTypeId(18000);
		// The fact type no longer names the deleted dimension
		Assert.assertEquals(0, dao.get(18000));
	}

	@Test
	public void testImportJavadocExample() throws Throwable {
		String name = "dd" + System.nanoTime();
		// A definition with layerId -1, null symbology, a quoted mixed-case table name and most
		// source fields null must still import.
		String example = "[{\"destTable\":\"" + name + "\",\"layer\":{\"layerId\":-1,\"name\":\"" + name + "\",\"description\":\"dd\",\"type\":\"Point\",\"source\":\"coop\",\"symbology\":null,\"modificationTime\":null},"
				+ "\"source\":{\"table\":\"\\\"COOP\\\".\\\"TrafficP\\\"\",\"dateFormat\":null,\"timeFormat\":null,\"startDateColumn\":null,\"endDateColumn\":null,\"startTimeColumn\":null,"
				+ "\"endTimeColumn\":null,\"lastUpdateColumn\":null,\"primaryKeys\":null,\"primaryKeyTypes\":null,\"assessmentDateColumn\":\"INCIDENTDATETIME\",\"shapeType\":\"point\","
				+ "\"shapeColumn\":null,\"nameColumn\":null,\"shapeLookupTable\":null,\"shapeLookupColumn\":null,\"whereClause\":null,\"latitudeColumn\":\"LATITUDE\",\"longitudeColumn\":\"LONGITUDE\"}}]";
		TestUtils.issueRESTPost("datasourceService/dataSources", example, null, null, 200);
		// The destination table was sent in lower case and is found in upper case, while the layer
		// keeps its name as sent.
		JSONObject ds = findDataSource((String) TestUtils.issueRESTGet("datasourceService/dataSources", null, null), name.toUpperCase());
		Assert.assertEquals(name, ((JSONObject) ds.get("layer")).get("name"));
		TestUtils.issueRESTDelete("datasourceService/dataSources/" + ds.get("id"), null);
	}
}
