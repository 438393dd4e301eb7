/*
 * Stand-in for WebSphere's WSSubject: the caller is the user that the host (the Jetty launcher
 * in com.ibm.coop.stubs) authenticated for the request that the current thread serves.
 */
package com.ibm.websphere.security.auth;

import java.security.Principal;

import org.eclipse.jetty.server.HttpConnection;

public class WSSubject {

	/** The short name of the authenticated caller, or null outside an authenticated request. */
	public static String getCallerPrincipal() {
		HttpConnection connection = HttpConnection.getCurrentConnection();
		if (connection == null) {
			return null;
		}
		Principal principal = connection.getHttpChannel().getRequest().getUserPrincipal();
		return principal == null ? null : principal.getName();
	}
}
