/*
 * Builds one uniquely named table of parks once per run, plus two FILTER_DATA values for its KIND
 * column, and points layers of both sources at it. Each test creates its own layers, and its own
 * layer type where it needs one, and deletes them in a finally block, so only TABLE is shared. The
 * esri and coop tests expect different KIND values for the same table, which shows where each
 * source takes them from. The last test checks the list endpoints, visibility without a grant, and
 * the 401 and 404 answers.
 */
package com.ibm.iss.asset.coop.rest;

import java.util.Map;
import java.util.HashMap;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A layer's attributes and their values, from its ArcGIS map service (source esri) or from the
 * statistics service STATWS and IOC.FILTER_DATA (any other source).
 */
public class LayerServiceTest {

	/**
	 * The millisecond suffix gives each run a fresh table, because the schema is created only if
	 * missing but CREATE TABLE would fail on a name that already exists.
	 */
	private static final String TABLE = "COOPTEST.PARKS" + System.currentTimeMillis();

	private static final String MAP_SERVICE = "http://localhost:10039/arcgis/rest/services/" + TABLE + "/MapServer";

	@BeforeClass
	public static void createTable() throws Exception {
		Connection conn = TestHost.connect();
		try {
			TestHost.update(conn, "CREATE SCHEMA IF NOT EXISTS COOPTEST");
			TestHost.update(conn, "CREATE TABLE " + TABLE + " (OBJECTID INTEGER, NAME VARCHAR(64), KIND VARCHAR(64), SHAPE VARCHAR(64), LATITUDE DOUBLE)");
			// The KIND values are forest, lawn and forest again, so three rows give two distinct
			// values.
			TestHost.update(conn, "INSERT INTO " + TABLE + " VALUES (1, 'North', 'forest', 'P1', 1.0), (2, 'South', 'lawn', 'P2', 2.0), (3, 'East', 'forest', 'P3', 3.0)");
			// Both placeholders bind the table name as VIEWNAME, tying meadow and grove to this
			// table's KIND column only.
			TestHost.update(conn, "INSERT INTO IOC.FILTER_DATA (VIEWNAME, COLUMNNAME, DATAVALUE) VALUES (?, 'KIND', 'meadow'), (?, 'KIND', 'grove')", TABLE, TABLE);
		} finally {
			conn.close();
		}
	}

	/**
	 * Collects the names in the order the service returns them, because the tests compare against
	 * an ordered list.
	 */
	private static List<String> availableAttributes(String layerId) throws Exception {
		JSONObject jo = JSONObject.parse((String) TestUtils.issueRESTGet("layerService/dataLayer/" + layerId + "/availableAttributes", null, null));
		List<String> names = new ArrayList<String>();
		for (Object attribute : (JSONArray) jo.get("attributes")) {
			names.add((String) ((JSONObject) attribute).get("name"));
		}
		return names;
	}

	/**
	 * Registers KIND as an enumerated filter attribute and expects 201, then reads the layer's
	 * attributes. Each test calls it once on a new layer, so exactly one item is expected.
	 */
	private static Object enumeratedValues(String layerId) throws Exception {
		JSONObject filter = new JSONObject();
		filter.put("attributeName", "KIND");
		filter.put("displayName", "Kind");
		filter.put("enumerated", true);
		TestUtils.issueRESTPost("adminService/dataLayers/" + layerId + "/filterAttributes", filter.serialize(), null, null, 201);
		JSONObject jo = JSONObject.parse((String) TestUtils.issueRESTGet("layerService/dataLayer/" + layerId + "/attributes", null, null));
		JSONArray items = (JSONArray) jo.get("items");
		Assert.assertEquals(1, items.size());
		return ((JSONObject) items.get(0)).get("values");
	}

	@Test
	public void testEsriLayerAttributes() throws Throwable {
		String layerId = TestHost.createLayer("Esri" + System.nanoTime(), "esri", MAP_SERVICE);
		try {
			// Of the five columns, only KIND and NAME are expected, in that order.
			Assert.assertEquals(Arrays.asList("KIND", "NAME"), availableAttributes(layerId));
			// The values come from the table rows: forest, lawn, forest reduce to the sorted
			// distinct list forest, lawn.
			Assert.assertEquals(Arrays.asList("forest", "lawn"), enumeratedValues(layerId));
		} finally {
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
		}
	}

	@Test
	public void testStatisticsLayerAttributes() throws Throwable {
		// A coop layer names the table itself as its resource rather than a service URL.
		String layerId = TestHost.createLayer("Stat" + System.nanoTime(), "coop", TABLE);
		try {
			Assert.assertEquals(Arrays.asList("KIND", "NAME"), availableAttributes(layerId));
			// Here the values come from FILTER_DATA instead: meadow was inserted first, yet grove
			// comes first, and the table's own forest and lawn are absent.
			Assert.assertEquals(Arrays.asList("grove", "meadow"), enumeratedValues(layerId));
		} finally {
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
		}
	}

	@Test
	public void testDataLayerLists() throws Throwable {
		String typeName = "Type" + System.nanoTime();
		JSONObject type = new JSONObject();
		type.put("name", typeName);
		Map<String, String> headers = new HashMap<String, String>();
		TestUtils.issueRESTPost("adminService/layerTypes", type.serialize(), null, headers, 201);
		// The new id is the last path segment of the Location header that the POST put into
		// headers.
		String typeId = headers.get("Location").substring(headers.get("Location").lastIndexOf('/') + 1);
		// createLayer grants this layer to coopadmins; the hidden layer posted below gets no
		// grant.
		String layerId = TestHost.createLayer("Seen" + System.nanoTime(), "coop", TABLE);
		JSONObject layer = new JSONObject();
		layer.put("name", "Hidden" + System.nanoTime());
		layer.put("type", typeName);
		layer.put("source", "coop");
		layer.put("resource", TABLE);
		// Cleared so that the Location read next belongs to the layer POST, not the type POST.
		headers.clear();
		TestUtils.issueRESTPost("adminService/dataLayers", layer.serialize(), null, headers, 201);
		String hiddenId = headers.get("Location").substring(headers.get("Location").lastIndexOf('/') + 1);
		try {
			// Reuses the hidden layer's JSON under a new name, which moves the granted layer to
			// the new type while keeping TABLE as its resource.
			layer.put("name", "Seen" + System.nanoTime());
			TestUtils.issueRESTPut("adminService/dataLayers/" + layerId, layer.serialize(), null);
			JSONObject image = new JSONObject();
			image.put("type", "imagedata");
			image.put("img", "data:image/gif;base64,R0lGODlhAQABAAAAACw=");
			TestUtils.issueREST("PUT", "adminService/dataLayers/" + layerId + "/symbology", image.serialize(), null, 201);

			String all = (String) TestUtils.issueRESTGet("layerService/dataLayers", null, null);
			// The full list shows the granted layer with its resource and leaves out the one
			// without a grant.
			Assert.assertEquals(TABLE, TestHost.findItem(all, "id", layerId).get("resource"));
			Assert.assertNull(TestHost.findItem(all, "id", hiddenId));
			JSONObject noImage = TestHost.findItem((String) TestUtils.issueRESTGet("layerService/dataLayersnoimage", null, null), "id", layerId);
			// The noimage list replaces the stored image with a servlet URL carrying the layer id.
			Assert.assertEquals("/.COOP/CoopServicesServlet?rqstType=layerimage&layerid=" + layerId, ((JSONObject) noImage.get("symbology")).get("img"));
			String byType = (String) TestUtils.issueRESTGet("layerService/dataLayers/" + typeName, null, null);
			Assert.assertEquals(typeName, TestHost.findItem(byType, "id", layerId).get("type"));
			Assert.assertNull(TestHost.findItem(byType, "id", hiddenId));

			// Without a grant on its resource the caller may not read the layer's attributes
			TestUtils.issueREST("GET", "layerService/dataLayer/" + hiddenId + "/availableAttributes", null, null, 401);
			// A different realm user also gets 401 on the granted layer.
			TestUtils.issueREST("jane", "jane-password", "GET", "layerService/dataLayer/" + layerId, null, null, 401);
			// An id that no layer has gives 404 rather than 401.
			TestUtils.issueREST("GET", "layerService/dataLayer/99999999/attributes", null, null, 404);
		} finally {
			// Both layers are deleted before the type they refer to.
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
			TestUtils.issueRESTDelete("adminService/dataLayers/" + hiddenId, null);
			TestUtils.issueRESTDelete("adminService/layerTypes/" + typeId, null);
		}
	}
}
