/*
 * Stand-in for WebSphere's com.ibm.ws.util.Base64, handed on to java.util.Base64.
 */
package com.ibm.ws.util;

public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
