/*
 * Queries an ESRI REST map service with the Apache Wink client and turns its JSON replies into
 * display lists. Each method builds its own RestClient, sends one GET that accepts
 * application/json, parses the body into a JSONObject and reads one array from it: fields for
 * attribute names, features for values, layers for the table name. JSON errors are logged rather
 * than thrown, so the method returns whatever it had built by then. Calls share no state apart
 * from the logger.
 */
package com.ibm.coop.utility;

import com.ibm.iss.asset.coop.CoopLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;

public class EsriUtility {
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of IBM\n\n\n" +
            "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

	private static CoopLogger logger = CoopLogger.singleton();
    
 	/**
 	 * Returns the service's field names, without geometry, id and coordinate columns, in ascending
 	 * order. A null url gives an empty list and sends no request.
 	 */
 	public static List<String> getAttributes(String url) {
 		// Expects an ESRI REST url.
 		String _method = "getAttributes";
 		List<String> attributesList = new ArrayList<String>();

 		if (url != null) {
 			ClientConfig clientConfig = new ClientConfig();
 			RestClient client = new RestClient(clientConfig);
 			Resource resource = client.resource(url);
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
							// String.matches must match the whole name. So each .*X.* pattern
							// drops any name that contains the word in any case, such as
							// Shape_Length or OBJECTID. The patterns (?i:x) and (?i:y) drop only
							// names that are exactly x or y, so Max_Y is kept.
							attributesList.add(attributeName);
					}
 				}
 				// Sorting runs only after the loop ends. If parsing fails partway through, the
 				// catch falls through and the names added so far are returned unsorted.
 				Collections.sort(attributesList);
 				return attributesList;
 			} catch (JSONException e) {
 				logger.exception(EsriUtility.class, _method, e);
 			}
 		}
 		return attributesList;
 	}

 	/**
 	 * Runs a query on layer 0 and collects the distinct values of one field across all returned
 	 * features. returnFields is also the key read from each feature's attributes object, so a
 	 * comma list of several fields would match no key and raise a JSONException.
 	 */
 	public static Set<String> getValues(String url, String where, String returnFields, boolean returnGeometry) {
 		// Expects an ESRI REST url.
 		String _method = "getValues";
 		
		ClientConfig clientConfig = new ClientConfig();
		RestClient client = new RestClient(clientConfig);
		// ESRI stuff; standard formatting
		String resourceUrl = url + "/0/query";
		logger.traceFiner(EsriUtility.class, _method, resourceUrl + "?f=pjson&where=" + where +
				"&outFields=" + returnFields + "&returnGeometry=" + returnGeometry);
		Resource resource = client.resource(resourceUrl)
				.queryParam("f", "pjson")
				.queryParam("where", where)
				.queryParam("outFields", returnFields)
				.queryParam("returnGeometry", String.valueOf(returnGeometry));
		
		// Sorted set for easy display and searching. 
		Set<String> valueSet = new TreeSet<String>();
		ClientResponse  clientResponse = 
				resource.accept("application/json").get();
		String output = clientResponse.getEntity(String.class);
		
		// ESRI stuff; standard formatting of return values. 
		try {
			JSONObject jsonObject = new JSONObject(output);
			JSONArray jsonArray = jsonObject.getJSONArray("features");
			int arrayLength = jsonArray.length();
			for (int i = 0; i < arrayLength; i++) {
				JSONObject valueObject = (JSONObject) jsonArray.get(i);
				String v = valueObject.getJSONObject("attributes").getString(returnFields);
				// The TreeSet drops duplicates and keeps values sorted, so ten features that carry
				// three distinct values return three entries.
				valueSet.add(v);
			}
			return valueSet;
		} catch (JSONException e) {
			logger.exception(EsriUtility.class, _method, e);
		}
		return valueSet;
 	}

 	/**
 	 * Reads the service description and takes the table name from the first layer's name. For a
 	 * layer named A.B.C the result is C.
 	 */
 	public static String getTableName(String url) {
 		// Expects an ESRI REST url.
 		String _method = "getTableName";

 		String tableName = "";
 		
		ClientConfig clientConfig = new ClientConfig();
		RestClient client = new RestClient(clientConfig);
		// ESRI stuff; standard formatting
		String resourceUrl = url + "?f=pjson";
		logger.traceFiner(EsriUtility.class, _method, resourceUrl);
		Resource resource = client.resource(resourceUrl);
		
		ClientResponse clientResponse = 
				resource.accept("application/json").get();
		String output = clientResponse.getEntity(String.class);
		
		// ESRI stuff; standard formatting of return values. 
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(output);
			JSONArray jsonArray = jsonObject.getJSONArray("layers");
 			// Only layers[0] is examined. An empty layers array, or a name with fewer than three
 			// dot-separated parts, throws IndexOutOfBoundsException. The catch below logs it and
 			// the method returns the empty string.
 			JSONObject layerObject = (JSONObject) jsonArray.get(0);
 			// The layer name is dot separated; the third part is the table name.
 			tableName = layerObject.getString("name").split("\\.")[2];
 			return tableName;
 		} catch (JSONException | IndexOutOfBoundsException e) {
			logger.exception(EsriUtility.class, _method, e);
		}
		return tableName;
 	}

}
