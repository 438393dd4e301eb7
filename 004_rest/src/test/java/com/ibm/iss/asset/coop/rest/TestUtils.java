package com.ibm.iss.asset.coop.rest;

import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Assert;

/**
 * Common test utility methods.
 */
public class TestUtils {
    public static final String COPYRIGHT = "Coop_1.0\n" + "\n" + "Licensed Materials - Property of IBM\n" + "\n" + "\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved\n" + "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                           "IBM Corp.\n" + "\n";

	// These should be moved to an object or a properties file

	private static final String SERVER_IP_ADDRESS = "localhost";
	/**
	 * Host and port are used for every REST URL and for the credential scope.
	 */
	private static final int PORT = 10039;
	private static final String USER_ID = "test-user";
	private static final String PASSWORD = "<PASSWORD>";

	/**
	 * These values are static, so they persist across tests in the same JVM until reset through
	 * the setters.
	 */
	private static int uid = 0;
	private static int refCount = 0;

	/**
	 * Matches "uid": only with no space after the colon, so pretty-printed JSON is not found.
	 */
	private static final String UID_PREFIX = "\"uid\":";

	/**
	 * Convert a Java object to a JSON object
	 *
	 * @param javaObj The Java object
	 * @return The JSON object or null if the object cannot be converted.
	 */
	public static JSONObject toJSONObject(Object javaObj) {
		JSONObject jsonObj = null;

		ObjectMapper om = new ObjectMapper();
		om.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		try {
			String strObj = om.writeValueAsString(javaObj);
			// javaObj must not be null, because toString is called for this log line.
			System.out.println("Converted " + javaObj.toString() + " to " + strObj);
			jsonObj = JSONObject.parse(strObj);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On any conversion failure the stack trace is printed and null is returned instead of
		// throwing.
		return jsonObj;
	}

	/**
	 * Convert a JSON object to a Java object.
	 *
	 * @param strObj The JSON representation of the object
	 * @param objType The expected Java object type
	 * @return The Java object or null if one could not be parsed from the JSON representation.
	 */
	public static Object toJavaObject(String strObj, Class<?> objType) {
		Object obj = null;

		ObjectMapper om = new ObjectMapper();
		try {
			obj = om.readValue(strObj, objType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// As with the other toJavaObject overloads, parse failures return null rather than
		// propagate.
		return obj;
	}

	/**
	 * Convert an InputStream to a Java object.
	 *
	 * @param inStr The InputStream representation of the object
	 * @param objType The expected Java object type
	 * @return The Java object or null if one could not be parsed from the JSON representation.
	 */
	public static Object toJavaObject(InputStream inStr, Class<?> objType) {
		Object obj = null;

		ObjectMapper om = new ObjectMapper();
		try {
			obj = om.readValue(inStr, objType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Convert an InputStream to a Java object.
	 *
	 * @param inStr The InputStream representation of the object
	 * @param typeRef The expected Java object type
	 * @return The Java object or null if one could not be parsed from the JSON representation.
	 */
	public static Object toJavaObject(InputStream inStr, TypeReference<?> typeRef) {
		Object obj = null;

		ObjectMapper om = new ObjectMapper();
		try {
			obj = om.readValue(inStr, typeRef);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Convert a JSON string to a Java object.
	 *
	 * @param inStr The JSON representation of the object
	 * @param typeRef The expected Java object type
	 * @return The Java object or null if one could not be parsed from the JSON representation.
	 */
	public static Object toJavaObject(String inStr, TypeReference<?> typeRef) {
		Object obj = null;

		ObjectMapper om = new ObjectMapper();
		try {
			obj = om.readValue(inStr, typeRef);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Extract the "uid" value from a JSON object.
	 *
	 * @param strObj The JSON object to parse
	 * @return The "uid" value or null if one doesn't exist.
	 */
	public static String getUidFromObject(String strObj) {
		String uid = null;

		// Try to find the uid string
		int idx = strObj.indexOf(UID_PREFIX);
		if (idx >= 0) {
			idx += UID_PREFIX.length();
			// The token ends at the next ',' or '}'. For example, {"uid":17,"a":1} gives "17", and
			// a quoted value keeps its quotes. If nothing follows the prefix, nextToken throws
			// NoSuchElementException.
			StringTokenizer tok = new StringTokenizer(strObj.substring(idx), ",}");
			uid = tok.nextToken();
		}

		// Insure that one exists
		if (uid == null) {
			// Assert.fail throws, so this method never returns null.
			Assert.fail("No UID found in JSON object " + strObj);
		}

		return uid;
	}

	/**
	 * Make a REST call to create a new resource.
	 *
	 * @param request
	 *            The REST request to perform
	 * @param details
	 *            The JSON string representing details of the asset
	 * @param objType The expected Java object representing the call results.
	 * @return A Java object of the expected result or a String if null was provided as the method of the expected object.
	 * @throws IOException
	 */
	public static Object issueRESTPost(String request, String details, Class<?> objType) throws IOException {
		// This form expects 200 and does not collect headers.
		return issueRESTPost(request, details, objType, null, 200);
	}

	/**
	 * Make a REST call to create a new resource.
	 *
	 * @param request
	 *            The REST request to perform
	 * @param details
	 *            The JSON string representing details of the asset
	 * @param objType The expected Java object representing the call results.
	 * @param headers If not null, receives the response headers
	 * @param expectedRc The expected HTTP response code
	 * @return A Java object of the expected result or a String if null was provided as the method of the expected object.
	 * @throws IOException
	 */
	public static Object issueRESTPost(String request, String details, Class<?> objType, Map<String, String> headers, int expectedRc)
			throws IOException {
		// Get appropriate request authorization
		Cookie sessionCookie = getSessionCookie(USER_ID, PASSWORD);

		// The request header
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Set up to handle request authorization
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		// These credentials answer a server challenge in "Default Realm" in addition to the
		// session cookie.
		credsProvider.setCredentials(new AuthScope(SERVER_IP_ADDRESS, PORT, "Default Realm"), new UsernamePasswordCredentials(USER_ID, PASSWORD));
		httpClient.setCredentialsProvider(credsProvider);

		HttpPost postRequest = new HttpPost("http://" + SERVER_IP_ADDRESS + ":" + PORT + "/.COOP/rest/" + request);
		// The session cookie value is also sent as X-Session-Verify. If both logins fail,
		// sessionCookie is null and this line throws NullPointerException.
		postRequest.addHeader("X-Session-Verify", sessionCookie.getValue());
		httpClient.getCookieStore().addCookie(sessionCookie);

		// If requested, provide the XML or JSON payload
		if (details != null) {
			System.out.println(details);
			StringEntity input = new StringEntity(details);
			input.setContentType("application/json");
			postRequest.setEntity(input);
		}

		// Perform the request
		HttpResponse response = httpClient.execute(postRequest);
		
		// The status is asserted before headers are copied, so on a mismatch the caller's map
		// stays empty.
		junit.framework.Assert.assertEquals("Response code did not match", expectedRc, response.getStatusLine().getStatusCode());
		
		// If header data was requested, return that
		if (headers != null) {
			for (Header h: response.getAllHeaders()) {
				// The map is keyed by name, so a later header with the same name overwrites an
				// earlier one.
				headers.put(h.getName(), h.getValue());
			}
		}
		
		// If the response is required, parse the JSON string into the expected type
		Object obj = null;
		if (objType != null) {
			// With a null objType the raw body string is returned instead.
			obj = toJavaObject(response.getEntity().getContent(), objType);
		}
		// If no response required, just return the string
		else {
			obj = readResponse(response.getEntity().getContent());
		}

		// Clean up
		httpClient.getConnectionManager().shutdown();

		return obj;
	}

	/**
	 * Make a REST call to get a resource.
	 *
	 * @param request
	 *            The REST request to perform
	 * @param params The query params to use in the call
	 * @param objType The expected Java object representing the call results.
	 * @return A Java object of the expected result or a String if null was provided as the method of the expected object.
	 * @throws IOException
	 */
	public static Object issueRESTGet(String request, Map<String, Object> params, Class<?> objType) throws IOException {
		// This form expects 200.
		return issueRESTGet(request, params, objType, 200);
	}

	/**
	 * Make a REST call to get a resource.
	 *
	 * @param request
	 *            The REST request to perform
	 * @param params The query params to use in the call
	 * @param objType The expected Java object representing the call results.
	 * @param expectedRC The expected HTTP response code
	 * @return A Java object of the expected result or a String if null was provided as the method of the expected object.
	 * @throws IOException
	 */
	public static Object issueRESTGet(String request, Map<String, Object> params, Class<?> objType, int expectedRC) throws IOException {
		// Get appropriate request authorization
		Cookie sessionCookie = getSessionCookie(USER_ID, PASSWORD);

		// The request header
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Set up to handle request authorization
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(SERVER_IP_ADDRESS, PORT, "Default Realm"), new UsernamePasswordCredentials(USER_ID, PASSWORD));
		httpClient.setCredentialsProvider(credsProvider);

		HttpGet getRequest = new HttpGet("http://" + SERVER_IP_ADDRESS + ":" + PORT + "/.COOP/rest/" + request);
		getRequest.addHeader("X-Session-Verify", sessionCookie.getValue());
		httpClient.getCookieStore().addCookie(sessionCookie);

		// If requested, provide the parameters as the query of the URL
		if (params != null) {
			StringBuilder query = new StringBuilder();
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}

			getRequest.setURI(URI.create(getRequest.getURI() + query.toString()));
		}

		// Perform the request
		HttpResponse response = httpClient.execute(getRequest);
		
		// Unlike issueRESTPost, response headers are not returned.
		junit.framework.Assert.assertEquals("Response code did not match", expectedRC, response.getStatusLine().getStatusCode());

		// If the response is required, parse the JSON string into the expected type
		Object obj = null;
		if (objType != null) {
			obj = toJavaObject(response.getEntity().getContent(), objType);
		}
		// If no response required, just return the string
		else {
			obj = readResponse(response.getEntity().getContent());
		}

		httpClient.getConnectionManager().shutdown();

		return obj;
	}

	/***********************************************************************************************
	 * Performs a FORM login.
	 *
	 * @return The session cookie or null if none could be obtained.
	 **********************************************************************************************/
	private static Cookie getSessionCookie(String userid, String password) {
		// The pkmslogin form is tried first; the portal form login runs only when it yields no
		// cookie.
		Cookie result = getSessionCookie2(userid, password);
		if (result != null) {
			return result;
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			// post a form login to grab session cookie
			HttpPost postRequest = new HttpPost("http://" + SERVER_IP_ADDRESS + ":" + PORT + "/wps/portal/cxml/04_SD9ePMtCP1I800I_KydQvyHFUBADPmuQy");
			postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

			StringEntity input = new StringEntity("userid=" + userid + "&password=" + password);
			postRequest.setEntity(input);

			httpClient.execute(postRequest);

			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (Cookie c : cookies) {
				if ("JSESSIONID".equals(c.getName())) {
					return c;
				}
			}
		} catch (Throwable th) {
			// failed to get it
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/***********************************************************************************************
	 * Performs a FORM login.
	 *
	 * @return The session cookie or null if none could be obtained.
	 **********************************************************************************************/
	private static Cookie getSessionCookie2(String userid, String password) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			// post a form login to grab session cookie
			HttpPost postRequest = new HttpPost("http://" + SERVER_IP_ADDRESS + "/pkmslogin.form");

			StringEntity input = new StringEntity("username=" + userid + "&password=" + password + "&login-form-type=pwd");
			input.setContentType("application/x-www-form-urlencoded");
			postRequest.setEntity(input);

			httpClient.execute(postRequest);

			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (Cookie c : cookies) {
				// Cookie names may carry a prefix separated by '!'
				String n = c.getName();
				// Only the part after the last '!' is compared. For example, "abc!JSESSIONID"
				// matches.
				String[] parts = n.split("!");
				String baseName = parts.length > 0 ? parts[parts.length - 1] : parts[0];
				if ("JSESSIONID".equals(baseName)) {
					return c;
				}
			}
		} catch (Throwable th) {
			// failed to get it
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Make a REST call to update a resource.
	 *
	 * @param request
	 *            The REST request to perform
	 * @param details
	 *            The JSON string representing details of the asset
	 * @param objType
	 *            The expected return object or null if none is passed
	 * @return The JSON string representing the new/updated resource of the Java object if one is expected.
	 * @throws IOException
	 */
	public static Object issueRESTPut(String request, String details, Class<?> objType) throws IOException {
		// Get appropriate request authorization
		Cookie sessionCookie = getSessionCookie(USER_ID, PASSWORD);

		// The request header
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Set up to handle request authorization
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(SERVER_IP_ADDRESS, PORT, "Default Realm"), new UsernamePasswordCredentials(USER_ID, PASSWORD));
		httpClient.setCredentialsProvider(credsProvider);

		HttpPut putRequest = new HttpPut("http://" + SERVER_IP_ADDRESS + ":" + PORT + "/.COOP/rest/" + request);
		putRequest.addHeader("X-Session-Verify", sessionCookie.getValue());
		httpClient.getCookieStore().addCookie(sessionCookie);

		// If requested, provide the XML or JSON payload
		if (details != null) {
			StringEntity input = new StringEntity(details);
			input.setContentType("application/json");
			putRequest.setEntity(input);
		}

		// Perform the request
		HttpResponse response = httpClient.execute(putRequest);
		// Only 200 counts as success; a 401 gets its own message. Assert.fail throws, so the body
		// is not read after a failure.
		if (response.getStatusLine().getStatusCode() != 200) {
			if (response.getStatusLine().getStatusCode() == 401) {
				Assert.fail("You are not authorized to use this interface!");
			} else {
				Assert.fail("StatusCode:" + response.getStatusLine().getStatusCode());
			}
		}

		// If the response is required, parse the JSON string into the expected type
		Object obj = null;
		if (objType != null) {
			obj = toJavaObject(response.getEntity().getContent(), objType);
		}
		// If no response required, just return the string
		else {
			obj = readResponse(response.getEntity().getContent());
		}

		// Clean up
		httpClient.getConnectionManager().shutdown();

		return obj;
	}

	/**
	 * Make a REST call to delete a resource.
	 *
	 * @param request
	 *            The REST request to perform
	 * @param objType The expected Java object representing the call results.
	 * @return A Java object of the expected result or a String if null was provided as the method of the expected object.
	 * @throws IOException
	 */
	public static Object issueRESTDelete(String request, Class<?> objType) throws IOException {
		// Get appropriate request authorization
		Cookie sessionCookie = getSessionCookie(USER_ID, PASSWORD);

		// The request header
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Set up to handle request authorization
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(SERVER_IP_ADDRESS, PORT, "Default Realm"), new UsernamePasswordCredentials(USER_ID, PASSWORD));
		httpClient.setCredentialsProvider(credsProvider);

		HttpDelete deleteRequest = new HttpDelete("http://" + SERVER_IP_ADDRESS + ":" + PORT + "/.COOP/rest/" + request);
		deleteRequest.addHeader("X-Session-Verify", sessionCookie.getValue());
		httpClient.getCookieStore().addCookie(sessionCookie);

		// Perform the request
		HttpResponse response = httpClient.execute(deleteRequest);
		// Both 200 and 204 count as success.
		if (response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 204) {
			if (response.getStatusLine().getStatusCode() == 401) {
				Assert.fail("You are not authorized to use this interface!");
			} else {
				Assert.fail("StatusCode:" + response.getStatusLine().getStatusCode());
			}
		}

		// If the response is required, parse the JSON string into the expected type
		Object obj = null;
		// A 204 response carries no body, so null is returned without touching the entity.
		if (response.getStatusLine().getStatusCode() != 204) {
			if (objType != null) {
				obj = toJavaObject(response.getEntity().getContent(), objType);
			}
			// If no response required, just return the string
			else {
				obj = readResponse(response.getEntity().getContent());
			}
		}

		// Clean up
		httpClient.getConnectionManager().shutdown();

		return obj;
	}

	/**
	 * Make a REST call with any method and check its response code.
	 *
	 * @param method GET, POST, PUT or DELETE
	 * @param request The REST request to perform
	 * @param details The JSON payload, or null
	 * @param sessionVerify The X-Session-Verify header, or null for the session cookie's value
	 * @param expectedRc The expected HTTP response code
	 * @return The response body
	 * @throws IOException
	 */
	public static String issueREST(String method, String request, String details, String sessionVerify, int expectedRc) throws IOException {
		return issueREST(USER_ID, PASSWORD, method, request, details, sessionVerify, expectedRc);
	}

	/**
	 * Make a REST call as the given user with any method and check its response code.
	 */
	public static String issueREST(String userid, String password, String method, String request, String details, String sessionVerify, int expectedRc)
			throws IOException {
		Cookie sessionCookie = getSessionCookie(userid, password);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider.setCredentials(new AuthScope(SERVER_IP_ADDRESS, PORT, "Default Realm"), new UsernamePasswordCredentials(userid, password));
		httpClient.setCredentialsProvider(credsProvider);

		String url = "http://" + SERVER_IP_ADDRESS + ":" + PORT + "/.COOP/rest/" + request;
		HttpRequestBase httpRequest = "GET".equals(method) ? new HttpGet(url) : "DELETE".equals(method) ? new HttpDelete(url)
				: "PUT".equals(method) ? new HttpPut(url) : new HttpPost(url);
		httpRequest.addHeader("X-Session-Verify", sessionVerify != null ? sessionVerify : sessionCookie.getValue());
		httpClient.getCookieStore().addCookie(sessionCookie);
		if (details != null) {
			StringEntity input = new StringEntity(details);
			input.setContentType("application/json");
			((HttpEntityEnclosingRequestBase) httpRequest).setEntity(input);
		}

		HttpResponse response = httpClient.execute(httpRequest);
		junit.framework.Assert.assertEquals("Response code did not match", expectedRc, response.getStatusLine().getStatusCode());
		String body = response.getEntity() == null ? "" : readResponse(response.getEntity().getContent());
		httpClient.getConnectionManager().shutdown();
		return body;
	}

	/**
	 * Same settings as RestUtil.toJson, but errors are printed to stdout instead of logged before
	 * the 500 is thrown.
	 */
	public static String toJson(Object act) {
		ObjectMapper om = new ObjectMapper();
		om.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		try {
			return om.writeValueAsString(act);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new RestException(500, ex.getLocalizedMessage());
		}
	}

	/**
	 * Read the content from a call and return it as a string.
	 *
	 * @param inStr The InputStream containing the response if one exists.
	 * @return A String representing the contents of the stream.
	 */
	public static String readResponse(InputStream inStr) {
		StringBuffer buf = new StringBuffer();

		if (inStr != null) {
			try {
				BufferedReader rdr = new BufferedReader(new InputStreamReader(inStr));
				// readLine drops line terminators, so multi-line bodies are concatenated. For
				// example, "a\nb" becomes "ab". Bytes are decoded with the platform default
				// charset.
				for (String line = rdr.readLine(); line != null; line = rdr.readLine()) {
					buf.append(line);
				}
			} catch (IOException ex) {
				// After a read error, whatever was read so far is returned.
				ex.printStackTrace(System.out);
			}
		}

		// A null stream yields an empty string.
		return buf.toString();
	}

	public static int getUid() {
		return uid;
	}

	public static void setUid(int uid) {
		TestUtils.uid = uid;
	}

	public static int getRefCount() {
		return refCount;
	}

	public static void setRefCount(int refCount) {
		TestUtils.refCount = refCount;
	}
}
