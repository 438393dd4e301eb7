package com.ibm.iss.asset.coop.rest;

import com.ibm.json.java.JSONArray;
import com.ibm.coop.stubs.Launcher;
import com.ibm.json.java.JSONObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the host with Coop before the REST API tests run and stops it after them. Before the
 * tests, it stores the rows they assume: the layer 18000 and its resource "18000", granted to the
 * group coopadmins of test-user.
 */
public class TestHost extends RunListener {

	private static final int TEST_LAYER = 18000;

	@Override
	public void testRunStarted(Description description) throws Exception {
		Launcher.start();
		Connection conn = connect();
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE WHERE ID = ?");
			ps.setInt(1, TEST_LAYER);
			ResultSet rs = ps.executeQuery();
			rs.next();
			if (rs.getInt(1) == 0) {
				update(conn, "INSERT INTO CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE (ID, NAME, RESOURCE) VALUES (?, ?, ?)", TEST_LAYER, "Layer " + TEST_LAYER, "TEST");
				update(conn, "INSERT INTO COOPT.RESOURCES (RESOURCE_NAME, DISPLAY_NAME) VALUES (?, ?)", String.valueOf(TEST_LAYER), "Layer " + TEST_LAYER);
				update(conn, "INSERT INTO COOPT.RESOURCE_ACCESS (RESOURCE_ID, TYPE, IDENTITY) SELECT ID, 'G', ? FROM COOPT.RESOURCES WHERE RESOURCE_NAME = ?",
						"coopadmins", String.valueOf(TEST_LAYER));
			}
		} finally {
			conn.close();
		}
	}

	/** A connection to the COOP database that the host serves. */
	static Connection connect() throws Exception {
		return connect("jdbc:db2://localhost:50000/COOP");
	}

	/** A connection to a database through the DB2 stand-in. */
	static Connection connect(String url) throws Exception {
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		return DriverManager.getConnection(url);
	}

	/**
	 * Creates a data layer through the admin service, grants it to the group coopadmins and
	 * returns its id.
	 */
	static String createLayer(String name, String source, String resource) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("name", name);
		jo.put("description", "Test layer");
		jo.put("type", "Point");
		jo.put("source", source);
		jo.put("resource", resource);
		Map<String, String> headers = new HashMap<String, String>();
		TestUtils.issueRESTPost("adminService/dataLayers", jo.serialize(), null, headers, 201);
		String location = headers.get("Location");
		String layerId = location.substring(location.lastIndexOf('/') + 1);
		TestUtils.issueRESTPut("authService/resourceAccess/" + layerId + "/group/coopadmins", null, null);
		return layerId;
	}

	static void update(Connection conn, String sql, Object... params) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		ps.executeUpdate();
		ps.close();
	}

	@Override
	public void testRunFinished(Result result) throws Exception {
		Launcher.stop();
	}

	/** The item of the response's "items" whose key has the value, or null. */
	static JSONObject findItem(String response, String key, Object value) throws Exception {
		for (Object item : (JSONArray) JSONObject.parse(response).get("items")) {
			if (String.valueOf(value).equals(String.valueOf(((JSONObject) item).get(key)))) {
				return (JSONObject) item;
			}
		}
		return null;
	}
}
