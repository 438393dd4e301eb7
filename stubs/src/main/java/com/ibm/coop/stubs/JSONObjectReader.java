/*
 * Stand-in for the host JAX-RS runtime's built-in reader of JSON4J bodies: reads an
 * application/json body into a com.ibm.json.java.JSONObject. An empty body gives null, malformed
 * JSON a 400. Registered through META-INF/wink-application.
 */
package com.ibm.coop.stubs;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Scanner;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class JSONObjectReader implements MessageBodyReader<JSONObject> {

	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return type == JSONObject.class;
	}

	public JSONObject readFrom(Class<JSONObject> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
		Scanner scanner = new Scanner(entityStream, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next().trim() : "";
		if (body.length() == 0) {
			return null;
		}
		try {
			return JSONObject.parse(body);
		} catch (IOException e) {
			throw new WebApplicationException(e, 400);
		}
	}
}
