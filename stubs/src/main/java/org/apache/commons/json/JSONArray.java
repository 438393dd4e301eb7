/*
 * Stand-in for the JSONArray of the host's org.apache.commons.json library: an ArrayList with
 * json.org-style getters. Parsing and printing are handed on to Apache Wink's json4j.
 */
package org.apache.commons.json;

import java.util.ArrayList;
import java.util.List;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
	}

	public JSONArray(String str) throws JSONException {
		try {
			addAll((List<?>) JSONObject.convert(new org.apache.wink.json4j.JSONArray(str)));
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int length() {
		return size();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object value = get(index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
	}

	public JSONArray put(Object value) {
		add(value);
		return this;
	}

	public String toString(int indent) throws JSONException {
		try {
			return new org.apache.wink.json4j.JSONArray(this).toString(indent);
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		try {
			return new org.apache.wink.json4j.JSONArray(this).toString();
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
