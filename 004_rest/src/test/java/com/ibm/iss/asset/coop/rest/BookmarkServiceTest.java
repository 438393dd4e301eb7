/*
 * Integration tests for the bookmark REST endpoints. Each test creates a bookmark from a literal
 * JSON body, takes its id from the Location header of the 201 response, and confirms the bookmark
 * appears in the listing. Some tests then add a comment or change the scope. Every test then
 * deletes the bookmark and confirms it is gone. findBookmark is the shared lookup that scans a
 * listing's items array for one id.
 */
package com.ibm.iss.asset.coop.rest;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Test;

public class BookmarkServiceTest {
	
	@Test
	public void testCreateFindDeleteBookmark () throws Throwable
	{
		String input = "{ \"factId\" : \"1000\", \"layerId\" : \"18000\", \"text\" : \"This is some great text\", \"scope\" : \"S\" }";
		// The same map is handed to the POST and read afterwards for "Location", so the call is
		// relied on to put response headers into it.
		Map<String,String> headers = new HashMap<String,String> ();
		
		TestUtils.issueRESTPost ("bookmarkService/bookmarks", input, null, headers, HttpURLConnection.HTTP_CREATED);
		
		// yank out Location
		
		String location = headers.get("Location");
		// The id is the last path segment of the Location URL, e.g.
		// ".../bookmarkService/bookmarks/42" gives "42"; a Location with no '/' gives lastIndexOf
		// of -1 and so the whole string.
		String id = location.substring(location.lastIndexOf('/')+1);
		
		String result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		Assert.assertNotNull("Did not find bookmark in result", findBookmark(result, id));
		
		
		// then delete it
		TestUtils.issueRESTDelete("bookmarkService/bookmarks/" + id, null);
		result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		Assert.assertNull("Found bookmark in result", findBookmark(result, id));
	}
	
	@Test
	public void testCreateFindDeleteBookmarkWithComments () throws Throwable
	{
		String input = "{ \"factId\" : \"1001\", \"layerId\" : \"18000\", \"text\" : \"This is some great text\", \"scope\" : \"P\" }";
		Map<String,String> headers = new HashMap<String,String> ();
		
		TestUtils.issueRESTPost ("bookmarkService/bookmarks", input, null, headers, HttpURLConnection.HTTP_CREATED);
		
		// yank out Location
		
		String location = headers.get("Location");
		String id = location.substring(location.lastIndexOf('/')+1);

		// add a comment
		
		input = "{ \"text\" : \"I agree, awesome text\" }";
		
		// Adding a comment is answered with 200, not 201, and the test requires exactly that code.
		TestUtils.issueRESTPost ("bookmarkService/bookmarks/" + id + "/comments", input, null, headers, HttpURLConnection.HTTP_OK);
		
		String result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		JSONObject bk = findBookmark(result, id);
		
		Assert.assertNotNull("Did not find bookmark in result", bk);
		
		JSONArray carr = (JSONArray)bk.get("comments");
		Assert.assertNotNull("No comments found", carr);
		// Exactly one comment is expected, since this bookmark was created in this test and
		// received a single comment.
		Assert.assertEquals("Didn't find a single comment", 1, carr.size());
		
		// then delete it
		TestUtils.issueRESTDelete("bookmarkService/bookmarks/" + id, null);
		result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		Assert.assertNull("Found bookmark in result", findBookmark(result, id));
	}
	
	@Test
	public void testUpdateBookmarkWithComments () throws Throwable
	{
		String input = "{ \"factId\" : \"1002\", \"layerId\" : \"18000\", \"text\" : \"This is some great text\", \"scope\" : \"P\" }";
		Map<String,String> headers = new HashMap<String,String> ();
		
		TestUtils.issueRESTPost ("bookmarkService/bookmarks", input, null, headers, HttpURLConnection.HTTP_CREATED);
		
		// yank out Location
		
		String location = headers.get("Location");
		String id = location.substring(location.lastIndexOf('/')+1);

		// add a comment
		
		input = "{ \"text\" : \"I agree, totally awesome text\" }";
		
		TestUtils.issueRESTPost ("bookmarkService/bookmarks/" + id + "/comments", input, null, headers, HttpURLConnection.HTTP_OK);
		
		String result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		JSONObject bk = findBookmark(result, id);
		
		Assert.assertNotNull("Did not find bookmark in result", bk);
		Assert.assertEquals("P", bk.get("scope"));
		
		JSONArray carr = (JSONArray)bk.get("comments");
		Assert.assertNotNull("No comments found", carr);
		Assert.assertEquals("Didn't find a single comment", 1, carr.size());
		
		// update scope
		
		input = "{ \"scope\" : \"S\" }";

		TestUtils.issueRESTPut("bookmarkService/bookmarks/" + id, input, null);
		
		result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		bk = findBookmark(result, id);
		
		Assert.assertNotNull("Did not find bookmark in result", bk);
		Assert.assertEquals("S", bk.get("scope"));

		// then delete it
		TestUtils.issueRESTDelete("bookmarkService/bookmarks/" + id, null);
		result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks", null, null);
		Assert.assertNull("Found bookmark in result", findBookmark(result, id));
	}

	@Test
	public void testCreateFindDeleteBookmarkWithContext () throws Throwable
	{
		// The context value is sent in the POST body and then used as a query parameter, so the
		// listing under test is the one filtered by context.
		String context = "123489732984732149724973294732198479832174832174932174";
		
		String input = "{ \"factId\" : \"1000\", \"layerId\" : \"18000\", \"text\" : \"This is some great text\", \"scope\" : \"S\", \"context\" : \"" + context + "\" }";
		Map<String,String> headers = new HashMap<String,String> ();
		
		TestUtils.issueRESTPost ("bookmarkService/bookmarks", input, null, headers, HttpURLConnection.HTTP_CREATED);
		
		// yank out Location
		
		String location = headers.get("Location");
		String id = location.substring(location.lastIndexOf('/')+1);
		
		String result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks?context=" + context, null, null);
		Assert.assertNotNull("Did not find bookmark in result", findBookmark(result, id));
		
		
		// then delete it
		TestUtils.issueRESTDelete("bookmarkService/bookmarks/" + id, null);
		result = (String)TestUtils.issueRESTGet("bookmarkService/bookmarks?context=" + context, null, null);
		Assert.assertNull("Found bookmark in result", findBookmark(result, id));
	}

	/**
	 * Returns the first item whose "id" matches, or null. String.valueOf makes a numeric id
	 * compare equal to its text form taken from the Location header, e.g. a Long 42 becomes "42".
	 */
	private JSONObject findBookmark (String json, String id) throws Throwable
	{
		JSONObject result = JSONObject.parse(json);
		JSONArray items = (JSONArray)result.get("items");
		for (int i=0; i<items.size(); ++i)
		{
			JSONObject o = (JSONObject)items.get(i);
			if (id.equals(String.valueOf(o.get("id"))))
				return (o);
		}
		
		return (null);
	}
}
