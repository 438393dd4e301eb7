package com.ibm.iss.asset.coop.rest;

import com.ibm.json.java.JSONObject;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Exception object for communicating REST API errors.
 */
public class RestException extends WebApplicationException {
    public static final String COPYRIGHT = "Coop_1.0\n" + "\n" + "Licensed Materials - Property of IBM\n" + "\n" + "\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved\n" + "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                           "IBM Corp.\n" + "\n";

	private static final long serialVersionUID = 1L;

	/**
	 * Generate the exception.
	 *
	 * @param httpCode The underlying HTTP code
	 * @param msg The exception message
	 */
	public RestException(int httpCode, String msg) {
		// The JSON body repeats the status, so clients see httpCode both in the status line and in
		// the entity.
		super(Response.status(httpCode).entity(jsonError(httpCode, msg)).type(MediaType.APPLICATION_JSON).build());
	}

	/**
	 * Generate the JSON string describing the given exception.
	 *
	 * @param httpCode The underlying HTTP code
	 * @param message The exception message
	 * @return The JSON string describing the error.
	 */
	private static final String jsonError(int httpCode, String message) {
		// The body has the shape {"httpCode": 404, "message": "..."}.
		JSONObject jsonMsg = new JSONObject();
		jsonMsg.put("httpCode", httpCode);
		jsonMsg.put("message", message);
		return jsonMsg.toString();
	}
}
