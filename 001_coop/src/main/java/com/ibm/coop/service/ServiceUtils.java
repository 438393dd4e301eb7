/*
 * Static helpers for the service layer. One wraps a list as a one-key JSON document encoded in
 * UTF-8 bytes, which the query listing uses. Another turns a symbology record into a string map
 * chosen by its numeric type, and the last escapes characters as HTML entities.
 */
package com.ibm.coop.service;

import com.ibm.coop.dto.Symbology;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONObject;

public class ServiceUtils {

	public static final String COPYRIGHT = "Coop_1.0\n\n"
			+ "Licensed Materials - Property of Northwind Systems\n\n\n"
			+ "(C) Copyright Northwind Systems 2013 All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Northwind Systems\n\n";
	
	/**
	 * Example: key "items" with an empty list gives the bytes of {"items":[]}. JSON and encoding
	 * exceptions are passed on to the caller.
	 */
	public static byte[] toUTF8JsonString(String key, List<?> list) throws Exception {
		JSONObject jsonMap = new JSONObject();
		jsonMap.put(key, list);
		return jsonMap.toString().getBytes("UTF-8");
	}

    /**
     * Helper function to map the type to a symbology map
     * 
     * @param dbSym DB Symbology to map
     * 
     * @return a map representing the symbology.
     */
    public static Map<String,String> mapSymbology(Symbology dbSym) {
    	Map<String,String> symbology = new HashMap<String,String>();
		
        // Types 3, 2 and 1 select colours, an image URL and inline image data. Any other type
        // returns an empty map with no "type" key.
        switch(dbSym.getType()) {
	        case 3:
	        	symbology.put("type", "colors");
	        	symbology.put("linecolor", dbSym.getLineColor());
	        	symbology.put("fillcolor", dbSym.getFillColor());
	        break;
	        case 2:
	        	symbology.put("type", "imageurl");
	        	symbology.put("imgsrc", dbSym.getData());
	        break;
	        case 1:
	        	symbology.put("type", "imagedata");
	        	symbology.put("img", dbSym.getData());
	        break;
        }
        
        return symbology;

    }
    
	/**
	 * Replaces characters that are unsafe in markup or script with entities.
	 */
	public static String encodeDataString(String iString) {
		// Null becomes an empty string, and an empty input is returned unchanged.
		if (iString == null)
			return "";
		final int strLen = iString.length();
		if (strLen < 1)
			return iString;
		// Twice the input length is only the starting capacity, and the builder grows when
		// entities run longer. For example, "a<b" becomes "a&lt;b".
		StringBuilder retString = new StringBuilder(strLen + strLen);
		for (int i = 0; i < strLen; i++) {
			switch (iString.charAt(i)) {
			case '(':
				retString.append("&#40;");
				break;
			case ')':
				retString.append("&#41;");
				break;
			case ';':
				retString.append("&#59;");
				break;
			case '<':
				retString.append("&lt;");
				break;
			case '>':
				retString.append("&gt;");
				break;
			case '&':
				retString.append("&amp;");
				break;
			case '+':
				retString.append("&#43;");
				break;
			case '%':
				retString.append("&#37;");
				break;
			case '"':
				retString.append("&quot;");
				break;
			case '\'':
				retString.append("&#39;");
				break;
			default:
				retString.append(iString.charAt(i));
			}
		}
	
		return retString.toString();
	}
}
