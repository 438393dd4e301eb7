/*
 * Integration tests that drive the admin REST endpoints over HTTP through the TestUtils helpers
 * and check each change through the list and detail endpoints. Most tests make their own randomly
 * named layer types and layers, so they do not collide with data already on the server. Setup and
 * cleanup go through shared helpers: createLayerType and createLayer read the new id from the
 * Location header, and deleteLayer and deleteLayerType ignore null ids and swallow errors inside
 * finally blocks. verifyAttributes compares the server's attribute list for a layer against an
 * expected array of Attribute holders. Several tests take the first entry of the layer source
 * list, so they need the server to have at least one source.
 */
package com.ibm.iss.asset.coop.rest;

import com.ibm.iss.asset.coop.jpa.entity.CoopTestUtility;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AdminServiceTest {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Examplesoft\n\n\n"
			+ "(C) Copyright Examplesoft Ltd. 2013 All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
	
	
	static int uid = 26;

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Round trip for a layer type: create it by name, find it in the listing, delete it by id,
	 * then check it is gone. The POST here passes no header map, so the id is found by looking the
	 * name up in the listing.
	 */
	@Test
	public void testAddFindDeleteLayerType() throws Throwable {
		// A random name keeps the lookup unambiguous, because getLayerTypeId stops at the first
		// item whose name matches.
		String typeName = CoopTestUtility.randomString(true);
		
		JSONObject jo = new JSONObject();
		jo.put("name", typeName);
		TestUtils.issueRESTPost("adminService/layerTypes",
				jo.serialize(), null, null, 201);		
		
		int typeId = -1;
		// Types are read back through the layer service rather than the admin service, so a
		// missing item means the admin change is not visible to readers.
		String response = (String)TestUtils.issueRESTGet("layerService/layerTypes", null, null);
		JSONObject rjo = JSONObject.parse(response);
		JSONArray arr = (JSONArray)rjo.get("items");
		Assert.assertNotNull("Found items in response", arr);
		
		typeId = getLayerTypeId(arr, typeName);
		// -1 is getLayerTypeId's not-found value.
		Assert.assertTrue("Did not find type in list", (typeId != -1));

		TestUtils.issueRESTDelete("adminService/layerTypes/" + typeId, null);
		
		// A fresh GET is needed because arr is a parsed snapshot of the earlier response and would
		// still hold the deleted type.
		String response1 = (String)TestUtils.issueRESTGet("layerService/layerTypes", null, null);
		JSONObject rjo1 = JSONObject.parse(response1);
		JSONArray arr1 = (JSONArray)rjo1.get("items");
		Assert.assertNotNull("Found items in response", arr1);
		
		typeId = getLayerTypeId(arr1, typeName);
		Assert.assertTrue("Type still in list", (typeId == -1));
	}
	
	
	/**
	 * Like the test above, but renames the type with PUT between create and delete. The new name
	 * must appear and the old name must vanish, so a PUT that added a second row instead of
	 * renaming would fail.
	 */
	@Test
	public void testAddUpdateDeleteLayerType() throws Throwable {
		String typeName = CoopTestUtility.randomString(true);
		JSONObject jo = new JSONObject();
		jo.put("name", typeName);
		TestUtils.issueRESTPost("adminService/layerTypes", jo.serialize(), null, null, 201);		
		
		int typeId = -1;
		String response = (String)TestUtils.issueRESTGet("layerService/layerTypes", null, null);
		JSONObject rjo = JSONObject.parse(response);
		JSONArray arr = (JSONArray)rjo.get("items");
		Assert.assertNotNull("Found items in response", arr);
		
		typeId = getLayerTypeId(arr, typeName);
		Assert.assertTrue("Did not find type in list", (typeId != -1));
		
		// The new name is random too, so it cannot match the old name or an existing type by
		// chance.
		String newTypeName = CoopTestUtility.randomString(false);
		jo = new JSONObject();
		jo.put("name", newTypeName);
		TestUtils.issueRESTPut("adminService/layerTypes/" + typeId, jo.serialize(), null);
		
		String response1 = (String)TestUtils.issueRESTGet("layerService/layerTypes", null, null);
		JSONObject rjo1 = JSONObject.parse(response1);
		JSONArray arr1 = (JSONArray)rjo1.get("items");
		Assert.assertNotNull("Found items in response", arr1);
		
		// typeId is taken again from the post-rename listing, and that id is the one deleted
		// below.
		typeId = getLayerTypeId(arr1, newTypeName);
		Assert.assertTrue("Did not find type in list", (typeId != -1));
		
		int oldTypeId = getLayerTypeId(arr1, typeName);
		Assert.assertTrue("Found old name in list", (oldTypeId == -1));
		
		TestUtils.issueRESTDelete("adminService/layerTypes/" + typeId, null);
		
		String response2 = (String)TestUtils.issueRESTGet("layerService/layerTypes", null, null);
		JSONObject rjo2 = JSONObject.parse(response2);
		JSONArray arr2 = (JSONArray)rjo2.get("items");
		Assert.assertNotNull("Found items in response", arr2);
		
		typeId = getLayerTypeId(arr2, newTypeName);
		Assert.assertTrue("Found type in list", (typeId == -1));
	}
	
	/**
	 * Full data layer lifecycle: create a type, create a layer that refers to it, read the layer
	 * back field by field, delete the layer and expect 404 on a later read. The type is removed in
	 * finally.
	 */
	@Test
	public void testAddFindDeleteLayer() throws Throwable {
		String typeName = CoopTestUtility.randomString(true);
		String layerName = CoopTestUtility.randomString(true);
		String typeId = null;
		String layerId = null;
				
		try {
			// Created inside try so finally can remove it. If creation itself throws, typeId stays
			// null and deleteLayerType skips it.
			typeId = createLayerType(typeName);
			String sourceId = null;
			String sourceName = null;
			String response = (String)TestUtils.issueRESTGet("adminService/layerSources", null, null);
			JSONObject rjo = JSONObject.parse(response);
			JSONArray arr = (JSONArray)rjo.get("items");
			Assert.assertNotNull("Found items in response", arr);

			// Uses the first source. get(0) throws if the list is empty, which is the case
			// testRetrieveLayerSources guards against. The layer refers to its type and source by
			// name, not by id.
			sourceId = (String)((JSONObject)arr.get(0)).get("id");
			sourceName = (String)((JSONObject)arr.get(0)).get("name");

			JSONObject layerJo = new JSONObject();
			layerJo.put("name", layerName);
			layerJo.put("description", CoopTestUtility.randomSentence(4));
			layerJo.put("type", typeName);
			layerJo.put("source", sourceName);
			layerJo.put("resource", "test");
			
			// An empty map is passed so the POST helper can put response headers into it. Location
			// is read back from it after the call.
			Map<String, String> headers = new HashMap<String, String>();
			TestUtils.issueRESTPost("adminService/dataLayers", layerJo.serialize(), null, headers, 201);
			String location = headers.get("Location");
			Assert.assertNotNull("No location returned", location);
			// The id is the text after the last slash, so ".../dataLayers/17" gives "17". If
			// Location held no slash, lastIndexOf would give -1 and the whole string would be
			// used.
			layerId = location.substring(location.lastIndexOf("/") + 1);

			String layerDetails = (String)TestUtils.issueRESTGet("layerService/dataLayer/" + layerId, null, null);
			JSONObject result = JSONObject.parse(layerDetails);
			Assert.assertEquals("name did not match", layerJo.get("name"), result.get("name"));
			Assert.assertEquals("desc did not match", layerJo.get("description"), result.get("description"));
			Assert.assertEquals("type did not match", typeName, result.get("type"));
			Assert.assertEquals("source did not match", sourceName, result.get("source"));
			Assert.assertEquals("resource did not match", layerJo.get("resource"), result.get("resource"));
			
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
			// Expecting 404 on the detail read shows the delete took effect.
			layerDetails = (String)TestUtils.issueRESTGet("layerService/dataLayer/" + layerId, null, null, 404);
		} finally {
			deleteLayerType(typeId);
		}
	}
	
	
	/**
	 * Other tests read element 0 of this same list, so they rely on the non-empty result checked
	 * here.
	 */
	@Test
	public void testRetrieveLayerSources() throws Throwable {
		String response = (String)TestUtils.issueRESTGet("adminService/layerSources", null, null);
		JSONObject rjo = JSONObject.parse(response);
		JSONArray arr = (JSONArray)rjo.get("items");
		Assert.assertNotNull("Found items in response", arr);
		Assert.assertTrue("Array was empty", (arr.size() > 0));
	}
	
	
	/**
	 * Filter attribute lifecycle on a new layer: add two attributes one by one, update one, delete
	 * one, then replace the whole set in bulk. After each step the full list is checked against
	 * the local expected array.
	 */
	@Test
	public void testFilterAttributes() throws Throwable {
		String typeName = CoopTestUtility.randomString(true);
		String layerName = CoopTestUtility.randomString(false);
		String typeId = null;
		String layerId = null;
		
		// The expected state is kept locally. With i % 2 == 0, index 0 is enumerated and index 1
		// is not, so both flag values are covered.
		Attribute[] filters = new Attribute[2];
		for (int i = 0; i < filters.length; i++) {
			filters[i] = new Attribute();
			filters[i].setAttributeName(CoopTestUtility.randomString(true));
			filters[i].setDisplayName(CoopTestUtility.randomString(false));
			filters[i].setEnumeratedAttribute(((i % 2) == 0));
		}
		
		try {
			typeId = createLayerType(typeName);
			layerId = createLayer(typeName, layerName);
			
			//  Add new attributes
			for (int i = 0; i < filters.length; i++) {
				JSONObject jo = new JSONObject();
				jo.put("attributeName", filters[i].getAttributeName());
				jo.put("displayName", filters[i].getDisplayName());
				jo.put("enumerated", filters[i].isEnumeratedAttribute());
			
				// Each attribute gets its own POST to the layer's collection, expecting 201.
				TestUtils.issueRESTPost("adminService/dataLayers/" +layerId + "/filterAttributes", 
						jo.serialize(), null, null, 201);
			}
			verifyAttributes(layerId, filters, true);


			// update an attribute			
			filters[1].setDisplayName(CoopTestUtility.randomString(10, true));
			// The local expectation is changed first and the same values are then sent. The PUT is
			// addressed by attribute name, not by a numeric id.
			JSONObject jo = new JSONObject();
			jo.put("attributeName", filters[1].getAttributeName());
			jo.put("displayName", filters[1].getDisplayName());
			jo.put("enumerated", filters[1].isEnumeratedAttribute());
		
			TestUtils.issueRESTPut("adminService/dataLayers/" + layerId + "/filterAttributes/" +
					filters[1].getAttributeName(), jo.serialize(), null);
			verifyAttributes(layerId, filters, true);

			
			// delete an attribute
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId + "/filterAttributes/" + filters[0].getAttributeName(), null);
			// After filters[0] is deleted, the expected list becomes just the old filters[1], with
			// its updated display name. verifyAttributes also checks the count, so a leftover
			// entry would fail.
			Attribute [] oldFilters = filters;
			filters = new Attribute[1];
			filters[0] = oldFilters[1];
			verifyAttributes(layerId, filters, true);

			
			// add some attributes in bulk
			JSONArray arr = new JSONArray();
			// Three new attributes with 7-character names, separate from the ones above.
			filters = new Attribute[3];
			for (int i = 0; i < 3; i++){
				filters[i] = new Attribute();
				filters[i].setAttributeName(CoopTestUtility.randomString(7, false));
				filters[i].setDisplayName(CoopTestUtility.randomString(10, true));
				filters[i].setEnumeratedAttribute(((i % 2) == 0));
			
				JSONObject jo1 = new JSONObject();
				jo1.put("attributeName", filters[i].getAttributeName());
				jo1.put("displayName", filters[i].getDisplayName());
				jo1.put("enumerated", filters[i].isEnumeratedAttribute());
				arr.add(jo1);
			}
		
			// PUT on the collection itself. verifyAttributes then demands exactly three items, so
			// the one earlier attribute still present must be gone: the bulk PUT replaces the set
			// instead of adding to it.
			TestUtils.issueRESTPut("adminService/dataLayers/" + layerId + "/filterAttributes",
					arr.serialize(), null);
			verifyAttributes(layerId, filters, true);
		} finally {
			// The layer is removed before the type it was created with. Both helpers skip null ids
			// and swallow errors, so cleanup does not replace an exception thrown by the test
			// body.
			deleteLayer(layerId);
			deleteLayerType(typeId);
		}		
	}
	
	
	/**
	 * Same sequence as testFilterAttributes, aimed at informationAttributes, with the
	 * "distribution" flag in place of "enumerated".
	 */
	@Test
	public void testInformationAttributes() throws Throwable {
		String typeName = CoopTestUtility.randomString(true);
		String layerName = CoopTestUtility.randomString(false);
		String typeId = null;
		String layerId = null;
		
		Attribute[] filters = new Attribute[2];
		for (int i = 0; i < filters.length; i++) {
			filters[i] = new Attribute();
			filters[i].setAttributeName(CoopTestUtility.randomString(true));
			filters[i].setDisplayName(CoopTestUtility.randomString(false));
			// Index 0 gets distribution true and index 1 gets false.
			filters[i].setDistributionAttribute(((i % 2) == 0));
		}
		
		try {
			typeId = createLayerType(typeName);
			layerId = createLayer(typeName, layerName);
			
			//  Add new attributes
			for (int i = 0; i < filters.length; i++) {
				JSONObject jo = new JSONObject();
				jo.put("attributeName", filters[i].getAttributeName());
				jo.put("displayName", filters[i].getDisplayName());
				jo.put("distribution", filters[i].isDistributionAttribute());
			
				TestUtils.issueRESTPost("adminService/dataLayers/" +layerId + "/informationAttributes", 
						jo.serialize(), null, null, 201);
			}
			// With false, verifyAttributes compares only names and display names, so the
			// distribution flag is sent but not checked against the response.
			verifyAttributes(layerId, filters, false);


			// update an attribute			
			filters[1].setDisplayName(CoopTestUtility.randomString(10, true));
			JSONObject jo = new JSONObject();
			jo.put("attributeName", filters[1].getAttributeName());
			jo.put("displayName", filters[1].getDisplayName());
			jo.put("distribution", filters[1].isDistributionAttribute());
		
			TestUtils.issueRESTPut("adminService/dataLayers/" + layerId + "/informationAttributes/" +
					filters[1].getAttributeName(), jo.serialize(), null);
			verifyAttributes(layerId, filters, false);

			
			// delete an attribute
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId + "/informationAttributes/" + filters[0].getAttributeName(), null);
			// Only the updated second attribute should remain after the delete.
			Attribute [] oldFilters = filters;
			filters = new Attribute[1];
			filters[0] = oldFilters[1];
			verifyAttributes(layerId, filters, false);

			
			// add some attributes in bulk
			JSONArray arr = new JSONArray();
			filters = new Attribute[3];
			for (int i = 0; i < 3; i++){
				filters[i] = new Attribute();
				filters[i].setAttributeName(CoopTestUtility.randomString(7, false));
				filters[i].setDisplayName(CoopTestUtility.randomString(10, true));
				filters[i].setDistributionAttribute(((i % 2) == 0));
			
				JSONObject jo1 = new JSONObject();
				jo1.put("attributeName", filters[i].getAttributeName());
				jo1.put("displayName", filters[i].getDisplayName());
				jo1.put("distribution", filters[i].isDistributionAttribute());
				arr.add(jo1);
			}
		
			// Bulk replace of information attributes. The exact count check of three means the
			// earlier attribute must no longer be listed.
			TestUtils.issueRESTPut("adminService/dataLayers/" + layerId + "/informationAttributes",
					arr.serialize(), null);
			verifyAttributes(layerId, filters, false);
		} finally {
			deleteLayer(layerId);
			deleteLayerType(typeId);
		}		
	}
	
	
	/**
	 * Reads the layer's attribute list from the endpoint chosen by filterType, expecting 200. It
	 * requires exactly filters.length items, requires every expected name to be present with its
	 * display name, and compares the enumerated flag only for filter attributes.
	 */
	private void verifyAttributes(String layerId, Attribute [] filters, boolean filterType) throws Throwable {
		String attributeType = (filterType ? "filterAttributes" : "informationAttributes");
		String layerDetails = (String)TestUtils.issueRESTGet("adminService/dataLayers/" + layerId + "/" + attributeType, null, null, 200);
		JSONObject results = JSONObject.parse(layerDetails);
		Assert.assertNotNull(results);
		JSONArray arr = (JSONArray)results.get("items");
		Assert.assertNotNull(arr);
		// The size check together with the found check means that, with unique names, the server
		// holds exactly the expected set. Expected {a,b} against server {a,b,c} fails here on 2
		// versus 3.
		Assert.assertEquals(filters.length, arr.size());

		for (int j = 0; j < filters.length; j++) {
			boolean found = false;
			for (int i = 0; i < arr.size(); i++){
				JSONObject jo = (JSONObject)arr.get(i);
				// The expected name is the receiver, so an item without "attributeName" simply
				// does not match instead of throwing.
				if (filters[j].getAttributeName().equals(jo.get("attributeName"))) {
					found = true;
					Assert.assertEquals(filters[j].getDisplayName(), jo.get("displayName"));
					if (filterType) {
						// The cast to Boolean and then unboxing means an item missing "enumerated"
						// throws NullPointerException rather than failing the assertion.
						Assert.assertEquals(filters[j].isEnumeratedAttribute(), (boolean)((Boolean)jo.get("enumerated")));
					}
				}
			}
			Assert.assertTrue("Did not find filter in list", found);
		}
	}
	
	/**
	 * Creates a layer of the given type using the first layer source and a random name, and
	 * returns the id parsed from the Location header. The description goes under the key "desc"
	 * here.
	 */
	private String createLayer(String typeName, String layerName) throws Throwable {
		//  Find a source
		String sourceName = null;
		String response = (String)TestUtils.issueRESTGet("adminService/layerSources", null, null);
		JSONObject rjo = JSONObject.parse(response);
		JSONArray arr = (JSONArray)rjo.get("items");
		Assert.assertNotNull("Found items in response", arr);
		// Throws if the source list is empty. Only the name is needed because the layer payload
		// refers to the source by name.
		sourceName = (String)((JSONObject)arr.get(0)).get("name");
		
		//  Now create the layer
		JSONObject layerJo = new JSONObject();
		layerJo.put("name", CoopTestUtility.randomString(true));
		layerJo.put("desc", CoopTestUtility.randomSentence(4));
		layerJo.put("type", typeName);
		layerJo.put("source", sourceName);
		layerJo.put("resource", "test");
		
		Map<String, String> headers = new HashMap<String, String>();
		TestUtils.issueRESTPost("adminService/dataLayers", layerJo.serialize(), null, headers, 201);
		String location = headers.get("Location");
		Assert.assertNotNull("No location returned", location);
		// Same parsing as elsewhere: ".../dataLayers/9" gives "9".
		String layerId = location.substring(location.lastIndexOf("/") + 1);		
		return layerId;
	}
	
	/**
	 * Best-effort cleanup for finally blocks. A null id means the layer was never created.
	 * Failures are printed to standard output and not rethrown, so they cannot mask the test's own
	 * exception.
	 */
	private void deleteLayer(String layerId) throws Throwable {
		if (layerId != null) {
			try {
				TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
			} catch (Throwable t) {
				t.printStackTrace(System.out);
			}
		}	
	}
	
	
	/**
	 * Creates a layer type and returns its id as the text after the last slash of the Location
	 * header, so ".../layerTypes/42" gives "42". Fails the test if no Location header comes back.
	 */
	private String createLayerType(String typeName) throws Throwable {
		JSONObject jo = new JSONObject();
		jo.put("name", typeName);
				
		Map<String, String> headers = new HashMap<String, String>();
		TestUtils.issueRESTPost("adminService/layerTypes",
				jo.serialize(), null, headers, 201);

		String location = headers.get("Location");
		Assert.assertNotNull("No location returned", location);
		String typeId = location.substring(location.lastIndexOf("/") + 1);
		return typeId;
	}
	
	/**
	 * Same best-effort pattern as deleteLayer. It catches Throwable itself and so declares no
	 * exception.
	 */
	private void deleteLayerType(String typeId) {
		if (typeId != null) {
			try {
				TestUtils.issueRESTDelete("adminService/layerTypes/" + typeId, null);
			} catch (Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}	
	
	
	/**
	 * Linear scan that returns the id of the first item whose "name" equals typeName, or -1 if
	 * none does. The listing carries ids as strings, so they are parsed, and a non-numeric id
	 * throws NumberFormatException. typeName must not be null.
	 */
	private int getLayerTypeId(JSONArray array, String typeName) {
		int typeId = -1;
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject)array.get(i);
			if (typeName.equals((String)(obj.get("name")))) {
				typeId = Integer.parseInt((String)obj.get("id"));
				break;
			}
		}
		return typeId;
	}
	
	/**
	 * Holder for expected attribute values. The tests copy its fields into JSONObjects by hand and
	 * later compare them with the server's response. They set only the name, the display name and
	 * one of the two flags.
	 */
	static class Attribute {
		int id;
		int layerId;
		String attributeName;
		String displayName;
		boolean distributionAttribute;
		boolean enumeratedAttribute;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getLayerId() {
			return layerId;
		}
		public void setLayerId(int layerId) {
			this.layerId = layerId;
		}
		public String getAttributeName() {
			return attributeName;
		}
		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public boolean isDistributionAttribute() {
			return distributionAttribute;
		}
		public void setDistributionAttribute(boolean distributionAttribute) {
			this.distributionAttribute = distributionAttribute;
		}
		public boolean isEnumeratedAttribute() {
			return enumeratedAttribute;
		}
		public void setEnumeratedAttribute(boolean enumeratedAttribute) {
			this.enumeratedAttribute = enumeratedAttribute;
		}
	}


	/**
	 * Symbology lifecycle on a fresh layer: none at first, the first PUT creates it (201), a
	 * second PUT replaces it (200), and an inconsistent body is rejected (400). The layer is
	 * deleted in finally.
	 */
	@Test
	public void testDataLayerSymbology() throws Throwable {
		// The nanoTime suffix makes the name unique even if a random string repeats across runs.
		String layerId = TestHost.createLayer(CoopTestUtility.randomString(true) + System.nanoTime(), "coop", "V_TEST");
		try {
			// No symbology yet: an empty list, and the first PUT creates it
			Assert.assertNull(TestHost.findItem((String) TestUtils.issueRESTGet("adminService/dataLayers/" + layerId + "/symbology", null, null), "layerId", layerId));
			JSONObject colors = new JSONObject();
			colors.put("type", "colors");
			colors.put("linecolor", "#FF0000");
			colors.put("fillcolor", "#00FF00");
			TestUtils.issueREST("PUT", "adminService/dataLayers/" + layerId + "/symbology", colors.serialize(), null, 201);

			// The new symbology is read here from the data layer listing, where it is nested under
			// "symbology". After the second PUT it is read from the symbology endpoint instead, so
			// both views are covered.
			JSONObject layer = TestHost.findItem((String) TestUtils.issueRESTGet("adminService/dataLayers", null, null), "id", layerId);
			JSONObject symbology = (JSONObject) layer.get("symbology");
			Assert.assertEquals("colors", symbology.get("type"));
			Assert.assertEquals("#FF0000", symbology.get("linecolor"));
			Assert.assertEquals("#00FF00", symbology.get("fillcolor"));

			JSONObject url = new JSONObject();
			url.put("type", "imageurl");
			url.put("imgsrc", "http://localhost/icon.gif");
			// 200 rather than 201 because symbology already exists. The type switches from colors
			// to imageurl.
			TestUtils.issueREST("PUT", "adminService/dataLayers/" + layerId + "/symbology", url.serialize(), null, 200);
			symbology = TestHost.findItem((String) TestUtils.issueRESTGet("adminService/dataLayers/" + layerId + "/symbology", null, null), "layerId", layerId);
			Assert.assertEquals("imageurl", symbology.get("type"));
			Assert.assertEquals("http://localhost/icon.gif", symbology.get("imgsrc"));

			// Reuses the same object, so the body still carries imgsrc but now claims type
			// "shape", which must be answered with 400.
			url.put("type", "shape");
			TestUtils.issueREST("PUT", "adminService/dataLayers/" + layerId + "/symbology", url.serialize(), null, 400);
		} finally {
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
		}
	}

	/**
	 * Updates source, resource and description of an existing layer with PUT, reads the result
	 * back, then checks that a PUT to an id assumed not to exist returns 404.
	 */
	@Test
	public void testUpdateDataLayer() throws Throwable {
		String name = CoopTestUtility.randomString(true) + System.nanoTime();
		String layerId = TestHost.createLayer(name, "coop", "V_TEST");
		try {
			JSONObject layerJo = new JSONObject();
			layerJo.put("name", name);
			layerJo.put("type", "Point");
			layerJo.put("source", "esri");
			layerJo.put("resource", "V_OTHER");
			// Markup in the description checks that the server stores it encoded, as the assertion
			// below expects.
			layerJo.put("description", "<b>Changed</b>");
			TestUtils.issueRESTPut("adminService/dataLayers/" + layerId, layerJo.serialize(), null);

			JSONObject layer = JSONObject.parse((String) TestUtils.issueRESTGet("layerService/dataLayer/" + layerId, null, null));
			Assert.assertEquals("esri", layer.get("source"));
			Assert.assertEquals("V_OTHER", layer.get("resource"));
			// Markup is stored encoded, as on create
			Assert.assertEquals("&lt;b&gt;Changed&lt;/b&gt;", layer.get("description"));
			// The layer keeps its one resource, so its grant still lets the caller read it
			TestUtils.issueRESTGet("layerService/dataLayer/" + layerId + "/attributes", null, null);

			// The same body is sent to an id assumed not to exist, expecting 404 rather than the
			// update creating a new layer.
			TestUtils.issueREST("PUT", "adminService/dataLayers/99999999", layerJo.serialize(), null, 404);
		} finally {
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
		}
	}

	/**
	 * Error statuses for data layers: malformed JSON gives 400, a duplicate layer gives 409, and
	 * deleting an already deleted layer gives 404.
	 */
	@Test
	public void testDataLayerErrors() throws Throwable {
		// The body is cut off mid-object, so parsing fails before any layer is created.
		TestUtils.issueREST("POST", "adminService/dataLayers", "{\"name\": ", null, 400);
		String name = CoopTestUtility.randomString(true) + System.nanoTime();
		String layerId = TestHost.createLayer(name, "coop", "V_TEST");
		try {
			JSONObject layerJo = new JSONObject();
			layerJo.put("name", name);
			layerJo.put("type", "Point");
			layerJo.put("source", "coop");
			layerJo.put("resource", "V_TEST");
			// Same name, type, source and resource as the layer just created, so the POST must
			// conflict.
			TestUtils.issueREST("POST", "adminService/dataLayers", layerJo.serialize(), null, 409);
		} finally {
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
		}
		// Runs after finally has deleted the layer, so a second DELETE of the same id must return
		// 404.
		TestUtils.issueREST("DELETE", "adminService/dataLayers/" + layerId, null, null, 404);
	}

	/**
	 * Config properties: unauthorized access is refused, DefaultSRS is listed with its realm and
	 * type, an update is stored, and invalid updates are rejected. The original value is restored
	 * in finally.
	 */
	@Test
	public void testConfigProperties() throws Throwable {
		// Credentials for a user without admin rights, expecting 401 before any admin read.
		TestUtils.issueREST("jane", "jane-password", "GET", "adminService/configProperties", null, null, 401);
		String response = (String) TestUtils.issueRESTGet("adminService/configProperties", null, null);
		// srs keeps the original value, which finally writes back. It is fetched before try, so if
		// it is missing the test fails here with no update to undo.
		JSONObject srs = TestHost.findItem(response, "name", "DefaultSRS");
		Assert.assertEquals("STAT", srs.get("realm"));
		Assert.assertEquals("Integer", srs.get("type"));
		Assert.assertNotNull(TestHost.findItem(response, "name", "STATUrl"));

		// The update body is {"items":[item]}. item is held by reference inside items, so later
		// put calls on item change what update.serialize() sends.
		JSONObject item = new JSONObject();
		item.put("realm", "STAT");
		item.put("subject", "*");
		item.put("name", "DefaultSRS");
		item.put("value", "3857");
		JSONArray items = new JSONArray();
		items.add(item);
		JSONObject update = new JSONObject();
		update.put("items", items);
		try {
			TestUtils.issueRESTPost("adminService/configProperties", update.serialize(), null, null, 200);
			response = (String) TestUtils.issueRESTGet("adminService/configProperties", null, null);
			Assert.assertEquals("3857", TestHost.findItem(response, "name", "DefaultSRS").get("value"));

			// "many" is not a valid Integer for DefaultSRS, so 400 is expected. Next, a valid
			// value under an unknown property name must also give 400.
			item.put("value", "many");
			TestUtils.issueREST("POST", "adminService/configProperties", update.serialize(), null, 400);
			item.put("value", "1");
			item.put("name", "NoSuchProperty");
			TestUtils.issueREST("POST", "adminService/configProperties", update.serialize(), null, 400);
		} finally {
			// Restores the name and the original value captured in srs before the try, undoing the
			// 3857 update even if an assertion above failed.
			item.put("name", "DefaultSRS");
			item.put("value", srs.get("value"));
			TestUtils.issueRESTPost("adminService/configProperties", update.serialize(), null, null, 200);
		}
	}
}
