/*
 * Stand-in for the JSON4J JSONObject that the host (WebSphere) supplies: a HashMap whose text
 * form is strict JSON. Parsing and printing are handed on to Apache Wink's json4j.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String str) throws IOException {
		return parse(new StringReader(str));
	}

	public static JSONObject parse(InputStream in) throws IOException {
		return parse(new InputStreamReader(in, "UTF-8"));
	}

	public static JSONObject parse(Reader reader) throws IOException {
		try {
			return (JSONObject) convert(new org.apache.wink.json4j.JSONObject(reader));
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Copies parsed maps and lists, at every depth, into JSONObject and JSONArray. */
	static Object convert(Object value) {
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				obj.put(String.valueOf(e.getKey()), convert(e.getValue()));
			}
			return obj;
		}
		if (value instanceof List) {
			JSONArray arr = new JSONArray();
			for (Object v : (List<?>) value) {
				arr.add(convert(v));
			}
			return arr;
		}
		return value;
	}

	public String serialize() throws IOException {
		return toString();
	}

	@Override
	public String toString() {
		return new org.apache.wink.json4j.JSONObject(this).toString();
	}
}
