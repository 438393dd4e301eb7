/*
 * Calls the STAT web service, at the base URL read by ParameterConfig, to list a table's fields
 * and the distinct values of one field. Both public methods build a Wink request under
 * /services/<tableName> and pass it to updateResource. That method copies the LTPA and JSESSIONID
 * cookies from the incoming request so that STAT sees the same caller. The GET is sent only after
 * that step, so the headers are already in place. Parse errors are logged and the result built so
 * far is returned.
 */
package com.ibm.coop.utility;

import com.ibm.iss.asset.coop.CoopLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ws.rs.core.HttpHeaders;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;

public class StatUtility {
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of IBM\n\n\n" +
            "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

	private static final CoopLogger logger = CoopLogger.singleton();
    
	/**
	 * Returns the URL fixed when ParameterConfig was initialized. Later changes to the property
	 * cache are not seen here.
	 */
	public static String getSTATWS_URL() {
		return ParameterConfig.STATWS_URL;
	}
	
    
 	/**
 	 * Filters and sorts field names the same way as EsriUtility.getAttributes, but asks STAT and
 	 * forwards the caller's cookies. A null tableName returns an empty list and sends no request.
 	 */
 	public static List<String> getAttributes(HttpHeaders originHeaders, String tableName) {
 		String _method = "getAttributes";
 		List<String> attributesList = new ArrayList<String>();

 		if (tableName != null) {
 			ClientConfig clientConfig = new ClientConfig();
 			RestClient client = new RestClient(clientConfig);
 			String resourceUrl = ParameterConfig.STATWS_URL + "/services/" + tableName; 
 			logger.traceFiner(StatUtility.class, "getAttributes", resourceUrl);
 			Resource resource = client.resource(resourceUrl);
 			updateResource(originHeaders, resource);

 			ClientResponse  clientResponse = 
 					resource.accept("application/json").get();
 			String output = clientResponse.getEntity(String.class);
 			JSONObject jsonObject = null;
 			// Got to get at the field names and add them to our list. 
 			try {
 				jsonObject = new JSONObject(output);
 				JSONArray jsonArray = jsonObject.getJSONArray("fields");
 				int arrayLength = jsonArray.length();
 				for (int i = 0; i < arrayLength; i++ ) {
 					JSONObject fieldObject = (JSONObject) jsonArray.get(i);
  					String attributeName = fieldObject.getString("name");
  					// Toss out the ones we don't need in the display menu.
					if ( (! attributeName.matches("(?i:.*Annotation_ID.*)")) &&
						 (! attributeName.matches("(?i:.*ObjectId.*)")   ) &&
						 (! attributeName.matches("(?i:.*SHAPE.*)")      ) &&	
						 (! attributeName.matches("(?i:.*DB2GSE.*)")     ) &&	
						 (! attributeName.matches("(?i:.*longitude.*)")  ) &&	
						 (! attributeName.matches("(?i:.*latitude.*)")  ) && 
						 (! attributeName.matches("(?i:x)")) && 
						 (! attributeName.matches("(?i:y)"))) {
							attributesList.add(attributeName);
					}
 				}
 				Collections.sort(attributesList);
 				return attributesList;
 			} catch (JSONException e) {
 				logger.exception(StatUtility.class, _method, e);
 			}
 		}
 		return attributesList;
 	}

 	/**
 	 * Unlike EsriUtility.getValues, this reads the value from each feature object itself, not from
 	 * an attributes member. returnFields is also sent to STAT as a query parameter. The null check
 	 * skips features for which optString gives null.
 	 */
 	public static Set<String> getValues(HttpHeaders originHeaders, String tableName, String returnFields) {
  		String _method = "getValues";
 		
		ClientConfig clientConfig = new ClientConfig();
		RestClient client = new RestClient(clientConfig);
		String resourceUrl = ParameterConfig.STATWS_URL + "/services/" + tableName;
		
		
		Resource resource = client.resource(resourceUrl).queryParam("returnFields", returnFields);
		updateResource(originHeaders, resource);
		
		// The TreeSet sorts the values and removes duplicates.
		Set<String> valueSet = new TreeSet<String>();
		ClientResponse  clientResponse = 
				resource.accept("application/json").get();
		String output = clientResponse.getEntity(String.class);
		
		try {
			JSONObject jsonObject = new JSONObject(output);
			JSONArray jsonArray = jsonObject.getJSONArray("features");
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				JSONObject valueObject = (JSONObject) jsonArray.get(i);
				String val = valueObject.optString(returnFields);
				if (val != null)
					valueSet.add(val);
			}
			return valueSet;
		} catch (JSONException e) {
			logger.exception(StatUtility.class, _method, e);
		}
		return valueSet;
 	}
 	 	
  	// Parses the semicolon separated Cookie request headers into name/value pairs.
  	private static Map<String, String> getCookies(HttpHeaders headers) {
		// One Cookie header can hold several pairs. Each pair is trimmed and split at its first
		// '=', so "a=1; b=c=d; flag" gives a→1, b→c=d and flag→empty string. A name that appears
		// twice keeps its last value.
		Map<String, String> map = new HashMap<String, String>();
		List<String> cookies = headers.getRequestHeader("Cookie");
		// With no Cookie header the method returns an empty map, not null.
		if (cookies == null) {
			return map;
		}
		for (String cookieList : cookies) {
			String[] cookieParts = cookieList.split(";");
			for (String cookie : cookieParts) {
				cookie = cookie.trim();
				int ix = cookie.indexOf('=');
				String key;
				String value;
				if (ix != -1) {
					key = cookie.substring(0, ix);
					value = cookie.substring(ix + 1);
				} else {
					key = cookie;
					value = "";
				}
				map.put(key, value);
			}
		}
		return map;
	}
  	
	// Forwards the caller's session cookies to the STAT web service request.
	private static void updateResource(HttpHeaders originHeaders, Resource resource) {
		// Only these three cookies are forwarded, in a fixed order, each followed by "; ". With
		// just JSESSIONID=abc, the header becomes "JSESSIONID=abc; ". The Cookie header is set
		// even when none of the three is present, and it then has an empty value.
		Map<String, String> cookies = getCookies(originHeaders);
		StringBuilder sb = new StringBuilder(2000);
		String s = cookies.get("LtpaToken");
		if (s != null) {
			sb.append("LtpaToken=").append(s).append("; ");
		}
		s = cookies.get("LtpaToken2");
		if (s != null) {
			sb.append("LtpaToken2=").append(s).append("; ");
		}
		s = cookies.get("JSESSIONID");
		if (s != null) {
			sb.append("JSESSIONID=").append(s).append("; ");
			// The session id is sent a second time as X-Session-Verify, but only when the caller
			// had a JSESSIONID cookie.
			resource.header("X-Session-Verify", s);
		}
		resource.header("Cookie", sb.toString());
	}
   
}
