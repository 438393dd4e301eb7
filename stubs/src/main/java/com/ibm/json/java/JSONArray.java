/*
 * Stand-in for the JSON4J JSONArray that the host (WebSphere) supplies: an ArrayList whose text
 * form is strict JSON, printed by Apache Wink's json4j.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public String serialize() throws IOException {
		try {
			return new org.apache.wink.json4j.JSONArray(this).toString();
		} catch (org.apache.wink.json4j.JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public String toString() {
		try {
			return serialize();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
