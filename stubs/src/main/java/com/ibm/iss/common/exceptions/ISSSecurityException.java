/*
 * Stand-in for the platform's security exception.
 */
package com.ibm.iss.common.exceptions;

public class ISSSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public ISSSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
