/*
 * Exercises the custom query REST service end to end through TestUtils. Each test saves a query by
 * POST, takes its id from the last path segment of the Location header, reads it back by GET and
 * deletes it. The second test also checks the listing, existence by name, owner-only visibility
 * and the refusal codes for bad, duplicate or unknown saves. It then checks that existence answers
 * 404 once the query is deleted.
 */
package com.ibm.iss.asset.coop.rest;

import com.ibm.json.java.JSONObject;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Tests the custom query REST service.
 */
public class CustomQueryTest {
	/***********************************************************************************************
	 * Test saving and deleting a new custom query
	 **********************************************************************************************/

	@Test
	public void testSaveDeleteCustomQuery() throws Throwable {
		String query = "{'queryName': 'Q6','visibility': 'public','queryId': '-1','query':{\"18036\":[]},'whenCondition':{\"startDate\":\"2012-10-25\",\"endDate\":\"2012-10-31\"},'whereCondition':{\"locationType\":\"selection\",\"condition\":{\"spatialExtent\":\"Point\",\"geometry\":\"-93.22398340710298,44.97650298692946\",\"nearBy\":\"within\",\"value\":2}}}";
		Map<String, String> headers = new HashMap<String, String>();
		// The headers map receives every response header, which is how the new id is recovered;
		// issueRESTPost itself asserts the 201.
		TestUtils.issueRESTPost("queryService/customQuery", query, null, headers, 201);
		String key = headers.get("Location");
		// For example, a Location ending in /customQuery/42 gives queryId "42".
		String queryId = key.substring(key.lastIndexOf('/') + 1);
		// Get saved query to check name
		Object obj = TestUtils.issueRESTGet("queryService/customQuery/" + queryId, null, null);
		// With a null objType, issueRESTGet returns the raw body as a String, hence the cast.
		JSONObject jobj = JSONObject.parse((String) obj);
		String qName = (String) jobj.get("queryName");
		Assert.assertEquals(qName, "Q6");
		// Remove query
		TestUtils.issueRESTDelete("queryService/customQuery/" + queryId, null);
	}

	@Test
	public void testListAndExistence() throws Throwable {
		// The nanoTime suffix keeps the name distinct between runs, so the 409 duplicate and
		// existence checks concern only this test's query.
		String name = "Q" + System.nanoTime();
		String input = "{'queryName': '" + name + "', 'visibility': 'private', 'queryId': '-1', 'query': {'18000': []}, "
				+ "'whenCondition': {'startDate': '', 'endDate': ''}, 'whereCondition': {'locationType': 'existingRegion', 'condition': {'area': 7}}}";
		Map<String, String> headers = new HashMap<String, String>();
		TestUtils.issueRESTPost("queryService/customQuery", input, null, headers, 201);
		String location = headers.get("Location");
		String id = location.substring(location.lastIndexOf('/') + 1);
		// The finally block deletes the query even when an assertion fails.
		try {
			JSONObject query = TestHost.findItem((String) TestUtils.issueRESTGet("queryService/customQueries", null, null), "id", id);
			Assert.assertEquals(name, query.get("name"));
			// "test-user" is the USER_ID that TestUtils sends on its default calls.
			Assert.assertEquals("test-user", query.get("user"));
			TestUtils.issueRESTGet("queryService/customQuery/" + name + "/existence", null, null, 200);
			// A private query is seen by its owner alone
			TestUtils.issueREST("jane", "jane-password", "GET", "queryService/customQuery/" + id, null, null, 404);
			// A replacement that lacks a part is refused and leaves the saved query in place
			TestUtils.issueREST("POST", "queryService/customQuery", input.replace("'queryId': '-1'", "'queryId': '" + id + "'").replace("'whereCondition'", "'other'"), null, 400);
			TestUtils.issueRESTGet("queryService/customQuery/" + id, null, null, 200);
			// Posting the same input again, with queryId -1 and the same name, is expected to be
			// refused with 409.
			TestUtils.issueREST("POST", "queryService/customQuery", input, null, 409);
			// Replacing a query that does not exist
			TestUtils.issueREST("POST", "queryService/customQuery", input.replace("'queryId': '-1'", "'queryId': '99999999'"), null, 404);
		} finally {
			TestUtils.issueRESTDelete("queryService/customQuery/" + id, null);
		}
		// Runs after deletion, so the name must no longer be found.
		TestUtils.issueRESTGet("queryService/customQuery/" + name + "/existence", null, null, 404);
	}
}
