/*
 * Integration tests that drive the authorization REST endpoints through TestUtils and check the
 * JSON they return. Each test builds request bodies with the JSON4J classes, issues POST, PUT, GET
 * or DELETE calls, and scans the "items" array of a response for an entry with a given key.
 * Resource, user and group names are random strings so runs do not collide with data already on
 * the server. Within a test the order matters: a resource is created before access entries are
 * attached to it, and the listing is fetched again after each change to confirm it took effect.
 * Tests that create resources delete them in finally blocks.
 */
package com.ibm.iss.asset.coop.rest;

import com.ibm.iss.asset.coop.jpa.entity.CoopTestUtility;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.net.HttpURLConnection;

import junit.framework.Assert;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuthServiceTest {
	
	static int uid = 26;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Only checks that the resource listing parses as a JSON object carrying an "items" member; it
	 * does not look at the contents.
	 */
	@Test
	public void testGetRestObject() throws Throwable {
		
		// A null body and null headers map mean a plain GET; the cast to String assumes the helper
		// returns the response body as text.
		String obj = (String)TestUtils.issueRESTGet ("authService/resources", null, null);
		
		Assert.assertNotNull("Did not get a response", obj);

		JSONObject jo = JSONObject.parse(obj);
		
		Object o = jo.get("items");
		Assert.assertNotNull("Found items in response", o);
	}

	/**
	 * Full life cycle of a resource: create it, see it in the listing, delete it, and see it gone.
	 */
	@Test
	public void testAddFindDeleteResourceObject() throws Throwable {
		
		// The random name is the resource's key and is later used in the delete path, so it must
		// be unique per run or the "not found" check after deletion could match a leftover
		// resource.
		String resourceName = CoopTestUtility.randomString(true);
		
		JSONObject jo = new JSONObject ();
		jo.put("resourceName", resourceName);
		jo.put("displayName", CoopTestUtility.randomString(true));
		
		// add
		TestUtils.issueRESTPost("authService/resources", jo.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
		
		// find
		
		String obj = (String)TestUtils.issueRESTGet ("authService/resources", null, null);
		
		Assert.assertNotNull("Did not get a response", obj);

		JSONObject rjo = JSONObject.parse(obj);
		
		JSONArray arr = (JSONArray)rjo.get("items");
		Assert.assertNotNull("Found items in response", arr);
		
		// The loop stops at the first entry whose resourceName matches. An entry without that key
		// yields null, and equals on null is false, so such entries are skipped rather than
		// failing.
		boolean found = false;
		for (int i=0; !(found) && i<arr.size(); ++i)
		{
			JSONObject entry = (JSONObject)arr.get(i);
			String amid = (String)entry.get("resourceName");
			if (resourceName.equals(amid))
				found = true;
		}
		
		// This check must pass before the delete runs; if it fails, the created resource is not
		// cleaned up, because this test has no finally block.
		Assert.assertTrue("Resource  " + resourceName + " was not found", found);
		
		// delete
		TestUtils.issueRESTDelete ("authService/resources/" + resourceName, null);
		
		//find again
		obj = (String)TestUtils.issueRESTGet ("authService/resources", null, null);
		
		Assert.assertNotNull("Did not get a response", obj);

		rjo = JSONObject.parse(obj);
		
		arr = (JSONArray)rjo.get("items");
		Assert.assertNotNull("Found items in response", arr);
		
		// The flag is reset before the second scan so the earlier true result cannot carry over.
		found = false;
		for (int i=0; !(found) && i<arr.size(); ++i)
		{
			JSONObject entry = (JSONObject)arr.get(i);
			String amid = (String)entry.get("resourceName");
			if (resourceName.equals(amid))
				found = true;
		}
		
		Assert.assertFalse("Resource  " + resourceName + " was found", found);
		
	}

	/**
	 * Grants a user access to a new resource, checks the grant from both sides (resource to users
	 * and user to resources), then revokes it.
	 */
	@Test
	public void testAddFindDeleteUserResourceAccessObject() throws Throwable {
		
		String userName = CoopTestUtility.randomString(true);
		String resourceName = CoopTestUtility.randomString(true);
		
		JSONObject jo = new JSONObject ();
		jo.put("resourceName", resourceName);
		jo.put("displayName", CoopTestUtility.randomString(true));
		
		// add parent
		TestUtils.issueRESTPost("authService/resources", jo.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
		
		// The try begins only after the parent resource exists, so the finally block always has
		// something to delete.
		try
		{
			String obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo = JSONObject.parse(obj);
			
			JSONArray arr = (JSONArray)rjo.get("items");
			Assert.assertNotNull("Found items in response", arr);
			// A freshly created resource must start with zero access entries; otherwise the later
			// "found" and "empty again" checks would not prove anything.
			Assert.assertEquals("Object already has access objects", 0, arr.size());
			
			// add
			TestUtils.issueRESTPut("authService/resourceAccess/"+resourceName+"/user/"+userName, null, null);
			
			// find
			 obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo1 = JSONObject.parse(obj);
			
			JSONArray arr1 = (JSONArray)rjo1.get("items");
			Assert.assertNotNull("Found items in response", arr1);
			
			boolean found = false;
			// Access entries are matched on their "user" field; entries that carry a group instead
			// return null there and never match.
			for (int i=0; !(found) && i<arr1.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr1.get(i);
				String amid = (String)aentry.get("user");
				if (userName.equals(amid))
					found = true;
			}
			
			Assert.assertTrue("ResourceAccess for " + userName + " on " + resourceName + " was not found", found);
	
			
			// ok, from the other direction
			
			// find
			 obj = (String)TestUtils.issueRESTGet ("authService/users/"+userName+"/resourceAccess", null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo2 = JSONObject.parse(obj);
			
			// The reverse listing under users/{name}/resourceAccess holds entries keyed by
			// "resourceName", so the same grant is looked up by the resource's name instead.
			JSONArray arr2 = (JSONArray)rjo2.get("items");
			Assert.assertNotNull("Found items in response", arr2);
			
			found = false;
			for (int i=0; !(found) && i<arr2.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr2.get(i);
				String amid = (String)aentry.get("resourceName");
				if (resourceName.equals(amid))
					found = true;
			}
			
			Assert.assertTrue("ResourceAccess for " + userName + " on " + resourceName + " was not found", found);
	
			// delete
			TestUtils.issueRESTDelete ("authService/resourceAccess/"+resourceName+"/user/"+userName, null);
			
			//find again
			obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo3 = JSONObject.parse(obj);
			
			JSONArray arr3 = (JSONArray)rjo3.get("items");
			Assert.assertNotNull("Found items in response", arr3);
			// After the revoke, the resource must be back to zero entries, the same state checked
			// before the grant.
			Assert.assertEquals("Object already has access objects", 0, arr3.size());
		}
		finally
		{
			// Cleanup errors are caught and printed because an exception thrown from a finally
			// block would replace the assertion failure raised in the try, hiding the real cause.
			try
			{
				// delete parent
				TestUtils.issueRESTDelete ("authService/resources/"+resourceName, null);
				
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
			
		}
	
	}

	/**
	 * Same sequence as the user test, with a group grant; entries are matched on their "group"
	 * field.
	 */
	@Test
	public void testAddFindDeleteGroupResourceAccessObject() throws Throwable {
		
		String groupName = CoopTestUtility.randomString(true);
		String resourceName = CoopTestUtility.randomString(true);
		
		JSONObject jo = new JSONObject ();
		jo.put("resourceName", resourceName);
		jo.put("displayName", CoopTestUtility.randomString(true));
		
		// add parent
		TestUtils.issueRESTPost("authService/resources", jo.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
		
		try
		{
			String obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo = JSONObject.parse(obj);
			
			JSONArray arr = (JSONArray)rjo.get("items");
			Assert.assertNotNull("Found items in response", arr);
			Assert.assertEquals("Object already has access objects", 0, arr.size());
			
			// add
			TestUtils.issueRESTPut("authService/resourceAccess/"+resourceName+"/group/"+groupName, null, null);
			
			// find
			obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo1 = JSONObject.parse(obj);
			
			JSONArray arr1 = (JSONArray)rjo1.get("items");
			Assert.assertNotNull("Found items in response", arr1);
			
			boolean found = false;
			for (int i=0; !(found) && i<arr1.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr1.get(i);
				String amid = (String)aentry.get("group");
				if (groupName.equals(amid))
					found = true;
			}
			
			Assert.assertTrue("ResourceAccess for " + groupName + " on " + resourceName + " was not found", found);
	
			
			// ok, from the other direction
			
			// find
			 obj = (String)TestUtils.issueRESTGet ("authService/groups/"+groupName+"/resourceAccess", null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo2 = JSONObject.parse(obj);
			
			JSONArray arr2 = (JSONArray)rjo2.get("items");
			Assert.assertNotNull("Found items in response", arr2);
			
			found = false;
			for (int i=0; !(found) && i<arr2.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr2.get(i);
				String amid = (String)aentry.get("resourceName");
				if (resourceName.equals(amid))
					found = true;
			}
			
			Assert.assertTrue("ResourceAccess for " + groupName + " on " + resourceName + " was not found", found);
	
			// delete
			TestUtils.issueRESTDelete ("authService/resourceAccess/"+resourceName+"/group/"+groupName, null);
			
			//find again
			obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo3 = JSONObject.parse(obj);
			
			JSONArray arr3 = (JSONArray)rjo3.get("items");
			Assert.assertNotNull("Found items in response", arr3);
			Assert.assertEquals("Object already has access objects", 0, arr3.size());
		}
		finally
		{
			// delete parent
			try
			{
				TestUtils.issueRESTDelete ("authService/resources/"+resourceName, null);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
			
		}
	
	}
	
	/**
	 * A PUT of a list to a resource's access path must replace the whole list. With group G and
	 * user U granted one at a time, sending items [{user:U2},{group:G2}] must leave U2 and G2
	 * present and G and U absent.
	 */
	@Test
	public void testModifyResourceAccessObject() throws Throwable {
		
		String groupName = CoopTestUtility.randomString(true);
		String newGroupName = CoopTestUtility.randomString(true);
		String userName = CoopTestUtility.randomString(true);
		String newUserName = CoopTestUtility.randomString(true);
		String resourceName = CoopTestUtility.randomString(true);
		
		JSONObject jo = new JSONObject ();
		jo.put("resourceName", resourceName);
		jo.put("displayName", CoopTestUtility.randomString(true));
		
		// add parent
		TestUtils.issueRESTPost("authService/resources", jo.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
		
		try
		{
			// setup modifications
			TestUtils.issueRESTPut("authService/resourceAccess/"+resourceName+"/group/"+groupName, null, null);			// add
			TestUtils.issueRESTPut("authService/resourceAccess/"+resourceName+"/user/"+userName, null, null);			// add
			
			// Each item carries exactly one of "user" or "group", matching the shape of the
			// entries that come back from the GET.
			JSONArray items = new JSONArray ();
			
			JSONObject userItem = new JSONObject ();
			userItem.put("user", newUserName);
			items.add(userItem);
			
			JSONObject groupItem = new JSONObject ();
			groupItem.put("group", newGroupName);
			items.add(groupItem);
			
			JSONObject req = new JSONObject ();
			req.put("items", items);
				
			TestUtils.issueRESTPut("authService/resourceAccess/"+resourceName, req.serialize(), null);
	
			boolean groupFound = false;
			boolean userFound = false;
			boolean newGroupFound = false;
			boolean newUserFound = false;
			
			String obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo = JSONObject.parse(obj);
			
			JSONArray arr = (JSONArray)rjo.get("items");
			Assert.assertNotNull("Found items in response", arr);
			
			// Every entry is scanned with no early exit, since four independent flags are being
			// set. Each entry has only one of user or group, so the other get returns null and its
			// equals checks stay false.
			for (int i=0; i<arr.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr.get(i);
				String user = (String)aentry.get("user");
				String group = (String)aentry.get("group");
				
				groupFound = groupFound || groupName.equals(group);
				newGroupFound = newGroupFound || newGroupName.equals(group);
				userFound = userFound || userName.equals(user);
				newUserFound = newUserFound || newUserName.equals(user);
			}
			
			// The old grants being absent is what separates a replace from an append; an append
			// would leave groupFound and userFound true.
			Assert.assertFalse("Found old group in resourceaccess", groupFound);
			Assert.assertFalse("Found old user in resourceaccess", userFound);
			Assert.assertTrue("Did not find new group in resourceaccess", newGroupFound);
			Assert.assertTrue("Did not find new user in resourceaccess", newUserFound);
	
		}
		finally
		{
			// delete parent
			try
			{
				TestUtils.issueRESTDelete ("authService/resources/"+resourceName, null);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
			
		}
	
	}
	
	/**
	 * Replacement from the user's side: the user starts with access to the first resource only,
	 * then a PUT of [resource3, resource2] to the user's access path must remove the first grant
	 * and add the other two.
	 */
	@Test
	public void testModifyUserAccessObject() throws Throwable {
		
		String userName = CoopTestUtility.randomString(true);
		String resourceName = CoopTestUtility.randomString(true);
		String resourceName2 = CoopTestUtility.randomString(true);
		String resourceName3 = CoopTestUtility.randomString(true);
		
		JSONObject jo = new JSONObject ();
		jo.put("resourceName", resourceName);
		jo.put("displayName", CoopTestUtility.randomString(true));
		
		// add parent1
		TestUtils.issueRESTPost("authService/resources", jo.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
	
		JSONObject jo1 = new JSONObject ();
		jo1.put("resourceName", resourceName2);
		jo1.put("displayName", CoopTestUtility.randomString(true));
		
		// add parent2
		TestUtils.issueRESTPost("authService/resources", jo1.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
	
		JSONObject jo2 = new JSONObject ();
		jo2.put("resourceName", resourceName3);
		jo2.put("displayName", CoopTestUtility.randomString(true));
		
		// add parent3
		TestUtils.issueRESTPost("authService/resources", jo2.serialize(), null, null, HttpURLConnection.HTTP_CREATED);
	
		try
		{
			// setup modifications
			
			TestUtils.issueRESTPut("authService/resourceAccess/"+resourceName+"/user/"+userName, null, null);			// add
			
			// The displayName values in these items are fresh random strings and are never
			// checked; only resourceName identifies the target.
			JSONArray items = new JSONArray ();
			
			JSONObject jo3 = new JSONObject ();
			jo3.put("resourceName", resourceName3);
			jo3.put("displayName", CoopTestUtility.randomString(true));
			items.add(jo3);
			
			JSONObject jo4 = new JSONObject ();
			jo4.put("resourceName", resourceName2);
			jo4.put("displayName", CoopTestUtility.randomString(true));
			items.add(jo4);
			
			JSONObject req = new JSONObject ();
			req.put("items", items);
			
			TestUtils.issueRESTPut("authService/users/"+userName+"/resourceAccess", req.serialize(), null);
	
			boolean userFound = false;
			
			String obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo = JSONObject.parse(obj);
			
			JSONArray arr = (JSONArray)rjo.get("items");
			Assert.assertNotNull("Found items in response", arr);
			
			for (int i=0; i<arr.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr.get(i);
				String user = (String)aentry.get("user");
				userFound = userFound || userName.equals(user);
			}
			
			// The first resource is not in the PUT list, so the user's grant on it must be gone.
			Assert.assertFalse("Found user in resourceaccess", userFound);
	
			
			boolean userFound1 = false;
			
			obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName2, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo1 = JSONObject.parse(obj);
			
			JSONArray arr1 = (JSONArray)rjo1.get("items");
			Assert.assertNotNull("Found items in response", arr1);
			
			for (int i=0; i<arr1.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr1.get(i);
				String user = (String)aentry.get("user");
				userFound1 = userFound1 || userName.equals(user);
			}
			
			// The second and third resources were only named in the PUT body, so finding the user
			// on them shows the PUT created the grants.
			Assert.assertTrue("Did not find user in resourceaccess", userFound1);
	
	
			boolean userFound2 = false;
			
			obj = (String)TestUtils.issueRESTGet ("authService/resourceAccess/"+resourceName3, null, null);
			
			Assert.assertNotNull("Did not get a response", obj);
	
			JSONObject rjo2 = JSONObject.parse(obj);
			
			JSONArray arr2 = (JSONArray)rjo2.get("items");
			Assert.assertNotNull("Found items in response", arr2);
			
			for (int i=0; i<arr2.size(); ++i)
			{
				JSONObject aentry = (JSONObject)arr2.get(i);
				String user = (String)aentry.get("user");
				userFound2 = userFound2 || userName.equals(user);
			}
			
			Assert.assertTrue("Did not find user in resourceaccess", userFound2);
	
		}
		finally
		{
			// delete parents
			try
			{
				TestUtils.issueRESTDelete ("authService/resources/"+resourceName, null);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
			
			// Each delete has its own try so that a failure on one resource does not skip cleanup
			// of the rest.
			try
			{
				TestUtils.issueRESTDelete ("authService/resources/"+resourceName2, null);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
			
			try
			{
				TestUtils.issueRESTDelete ("authService/resources/"+resourceName3, null);
			}
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
			
		}
	
	}
	

	/**
	 * The default call is expected to run as the account named in the assertion, and that identity
	 * must be able to reach both listed resources.
	 */
	@Test
	public void testGetAccess() throws Throwable {
		JSONObject access = JSONObject.parse((String) TestUtils.issueRESTGet("authService/access", null, null));
		Assert.assertEquals("test-user", access.get("identity"));
		JSONArray resources = (JSONArray) access.get("resources");
		// contains compares the array's elements by equals, so "resources" must be an array of
		// plain names, not objects.
		Assert.assertTrue(resources.contains("administration"));
		Assert.assertTrue(resources.contains("layers"));
	}

	/**
	 * Both directory listings return "items" as arrays of plain name strings. The same calls made
	 * with a second, non-admin account must be refused with 401.
	 */
	@Test
	public void testGetUsersAndGroups() throws Throwable {
		JSONArray users = (JSONArray) JSONObject.parse((String) TestUtils.issueRESTGet("authService/users", null, null)).get("items");
		Assert.assertTrue(users.contains("test-user"));
		Assert.assertTrue(users.contains("jane"));
		JSONArray groups = (JSONArray) JSONObject.parse((String) TestUtils.issueRESTGet("authService/groups", null, null)).get("items");
		Assert.assertTrue(groups.contains("coopadmins"));
		Assert.assertTrue(groups.contains("coopusers"));
		// Only administrators list the directory
		TestUtils.issueREST("jane", "jane-password", "GET", "authService/users", null, null, 401);
		TestUtils.issueREST("jane", "jane-password", "GET", "authService/groups", null, null, 401);
	}

	/**
	 * The administration resource and its grant to coopadmins must resist deletion: both DELETE
	 * calls must be answered with 401, and the grant must still be listed afterwards.
	 */
	@Test
	public void testAdministrationKeepsLastGrant() throws Throwable {
		TestUtils.issueREST("DELETE", "authService/resourceAccess/administration/group/coopadmins", null, null, 401);
		TestUtils.issueREST("DELETE", "authService/resources/administration", null, null, 401);
		String response = (String) TestUtils.issueRESTGet("authService/resourceAccess/administration", null, null);
		// findItem is given the response text and must locate an entry whose "group" equals
		// coopadmins; a null result means the grant was lost.
		Assert.assertNotNull(TestHost.findItem(response, "group", "coopadmins"));
		// A random string with System.nanoTime appended names a resource that should not exist, so
		// the access lookup must answer 404 and not an empty list.
		TestUtils.issueREST("GET", "authService/resourceAccess/" + CoopTestUtility.randomString(true) + System.nanoTime(), null, null, 404);
	}
}
