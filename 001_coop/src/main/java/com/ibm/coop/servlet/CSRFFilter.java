package com.ibm.coop.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Implements a filter for Cross-site request forgery
 * class com.ibm.coop.servlet.CSRFFilter implements javax.servlet.Filter
 */
public class CSRFFilter implements Filter {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Northwind Systems\n\n\n(C) Copyright Northwind Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems\n\n";
	private final static String CLASS_NAME = CSRFFilter.class
			.getCanonicalName();

	private static Logger logger = Logger.getLogger(CLASS_NAME);

	public FilterConfig filterConfig;

	public void init(FilterConfig fConfig) throws ServletException {
		this.filterConfig = fConfig;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		final String methodName = "doFilter()";

		if (logger.isLoggable(Level.FINE)) {
			logger.entering(CLASS_NAME, methodName);
		}

		HttpServletRequest httpRequest = (HttpServletRequest) request;

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("List of headers:");

			// Only header names are logged; values may carry session data
			for (@SuppressWarnings("unchecked")
			Enumeration<String> e = httpRequest.getHeaderNames(); e
					.hasMoreElements();) {
				String n = e.nextElement();
				logger.fine(n + "\n");
			}
		}

		// 1. Get JSESSIONID cookie
		// 2. Get CSRF data from each request using csrfTokenName param
		// 3. Compare CSRF token to ensure a match with JSESSIONID cookie

		// Get csrfTokenName
		String csrfTokenName = filterConfig.getInitParameter("CSRFtoken");

		// Use default value if web.xml param is not set
		if (csrfTokenName == null || csrfTokenName.length() == 0) {
			csrfTokenName = "X-Session-Verify";
		}

		// Get CSRF data from the header, falling back to the request parameter
		String csrfData = httpRequest.getHeader(csrfTokenName);
		if (csrfData == null || csrfData.length() == 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Retrieving CSRF data from request. Not found in header");
			}
			csrfData = httpRequest.getParameter(csrfTokenName);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("CSRF token name  = " + csrfTokenName);
			logger.fine("CSRF token value present  = " + (csrfData != null));
		}

		String sessionId = null;

		Cookie[] cookies = httpRequest.getCookies();

		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(cookies[i].getName());
				}

				if ("JSESSIONID".equals(cookies[i].getName())) {
					sessionId = cookies[i].getValue();
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("JSESSIONID retrieved from cookie = " + (sessionId != null));
		}

		if (sessionId == null) {
			throw new ServletException(
					"JSESSIONID cookie has not been set. Please enable cookies in your browser.");
		}

		// Compare JSESSION_ID with CSRF token
		// If a match is found, chain the requests otherwise throw an exception.
		if (sessionId.equals(csrfData)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Session id and CSRF token match. Authorized");
			}
			chain.doFilter(request, response);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Session id and CSRF  token DO NOT match. Possible CSRF attack. Not Authorized");
			}
			throw new ServletException(
					"Unauthorized access. Possible Cross Site Request Forgery attack. Please log off, close all browser windows, and retry.");
		}
	}

	@Override
	public void destroy() {
	}
}
