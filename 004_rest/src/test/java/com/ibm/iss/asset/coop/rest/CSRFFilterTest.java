package com.ibm.iss.asset.coop.rest;

import org.junit.Test;

/**
 * The CSRF filter lets a REST call through only when its X-Session-Verify header repeats the
 * JSESSIONID cookie.
 */
public class CSRFFilterTest {

	@Test
	public void testMismatchedSessionVerifyIsRefused() throws Throwable {
		TestUtils.issueREST("GET", "layerService/layerTypes", null, "not-the-session", 500);
		TestUtils.issueREST("GET", "layerService/layerTypes", null, null, 200);
	}
}
