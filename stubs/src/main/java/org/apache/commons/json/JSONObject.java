/*
 * Stand-in for the JSONObject of the host's org.apache.commons.json library: a HashMap with
 * json.org-style getters. Lenient parsing (single quotes) and printing are handed on to Apache
 * Wink's json4j.
 */
package org.apache.commons.json;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
	}

	public JSONObject(String str) throws JSONException {
		try {
			putAll((Map<String, Object>) convert(new org.apache.wink.json4j.JSONObject(str)));
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Copies maps and lists, at every depth, into JSONObject and JSONArray; values that already
	 * are of these types are kept as they are.
	 */
	static Object convert(Object value) {
		if (value instanceof Map && !(value instanceof JSONObject)) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				obj.put(String.valueOf(e.getKey()), convert(e.getValue()));
			}
			return obj;
		}
		if (value instanceof Collection && !(value instanceof JSONArray)) {
			JSONArray arr = new JSONArray();
			for (Object v : (Collection<?>) value) {
				arr.add(convert(v));
			}
			return arr;
		}
		return value;
	}

	private Object require(String key) throws JSONException {
		Object value = get(key);
		if (value == null) {
			throw new JSONException("JSONObject[" + key + "] not found.");
		}
		return value;
	}

	public String getString(String key) throws JSONException {
		return String.valueOf(require(key));
	}

	public String optString(String key) {
		Object value = get(key);
		return value == null ? null : String.valueOf(value);
	}

	public boolean getBoolean(String key) throws JSONException {
		Object value = require(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
			return Boolean.parseBoolean(value.toString());
		}
		throw new JSONException("JSONObject[" + key + "] is not a Boolean.");
	}

	public boolean optBoolean(String key) {
		try {
			return has(key) && getBoolean(key);
		} catch (JSONException e) {
			return false;
		}
	}

	public int getInt(String key) throws JSONException {
		Object value = require(key);
		try {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + key + "] is not a number.");
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object value = require(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object value = require(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
	}

	public boolean has(String key) {
		return containsKey(key);
	}

	public int length() {
		return size();
	}

	/** The keys of the object, or null when it has none. */
	public static String[] getNames(JSONObject obj) {
		return obj.isEmpty() ? null : obj.keySet().toArray(new String[obj.size()]);
	}

	/** Puts a collection as a JSONArray, converting nested maps and lists. */
	public JSONObject put(String key, Collection<?> value) {
		super.put(key, convert(value));
		return this;
	}

	@Override
	public String toString() {
		return new org.apache.wink.json4j.JSONObject(this).toString();
	}
}
