/*
 * Registers the application's REST resources with the JAX-RS runtime: getClasses hands it the six
 * service classes, which the runtime then creates and routes matching requests to.
 */
package com.ibm.coop.servlet;

import com.ibm.coop.service.AdminService;
import com.ibm.coop.service.AuthService;
import com.ibm.coop.service.BookmarkService;
import com.ibm.coop.service.DatasourceService;
import com.ibm.coop.service.LayerService;
import com.ibm.coop.service.QueryService;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class CoopServlet extends Application {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Northwind Systems\n\n\n(C) Copyright Northwind Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems\n\n";

	public Set<Class<?>> getClasses() {
		// A new set is built on each call, so every caller gets its own copy; a class added twice
		// is kept once.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(QueryService.class);
		classes.add(LayerService.class);
		classes.add(AuthService.class);
		classes.add(AdminService.class);
		classes.add(BookmarkService.class);
		classes.add(DatasourceService.class);
		return classes;
	}
}
