/*
 * Stand-in for the host, WebSphere Portal: a Jetty server that serves Coop's web application
 * (src/main/webapp of 001_coop, classes from the one classpath) at /.COOP, with the realm
 * "Default Realm" of coop-realm.properties, and the portal's form login, whose JSESSIONID cookie
 * has the path /; and the statistics web service at /STATWS/rest/services and ArcGIS map services
 * at /arcgis/rest/services (TableService). System properties: coop.port (default 10039), coop.webapp (the web app folder,
 * default src/main/webapp).
 */
package com.ibm.coop.stubs;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class Launcher {

	public static final String LOGIN_PATH = "/portal/cxml/04_SD9ePMtCP1I800I_KydQvyHFUBADPmuQy";

	private static Server server;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Coop listens at http://localhost:" + Integer.getInteger("coop.port", 10039) + "/.COOP/");
		server.join();
	}

	public static synchronized void start() throws Exception {
		// OpenJPA would take DB2's dictionary from the jdbc:db2 URLs; the DB2 stand-in is H2.
		if (System.getProperty("openjpa.jdbc.DBDictionary") == null) {
			System.setProperty("openjpa.jdbc.DBDictionary", "h2");
		}
		server = new Server(Integer.getInteger("coop.port", 10039));
		final HashLoginService realm = new HashLoginService(Realm.NAME, Realm.url().toExternalForm());
		server.addBean(realm);

		WebAppContext coop = new WebAppContext(System.getProperty("coop.webapp", "src/main/webapp"), "/.COOP");
		coop.setParentLoaderPriority(true);

		ServletContextHandler portal = new ServletContextHandler(ServletContextHandler.SESSIONS);
		portal.setContextPath("/wps");
		portal.getSessionHandler().getSessionCookieConfig().setPath("/");
		portal.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				if (realm.login(req.getParameter("userid"), req.getParameter("password"), req) == null) {
					resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return;
				}
				req.getSession(true);
			}
		}), LOGIN_PATH);

		ServletContextHandler statws = new ServletContextHandler();
		statws.setContextPath("/STATWS");
		statws.addServlet(new ServletHolder(new TableService(false)), "/rest/services/*");
		ServletContextHandler arcgis = new ServletContextHandler();
		arcgis.setContextPath("/arcgis");
		arcgis.addServlet(new ServletHolder(new TableService(true)), "/rest/services/*");

		server.setHandler(new ContextHandlerCollection(coop, portal, statws, arcgis));
		server.start();
	}

	public static synchronized void stop() throws Exception {
		server.stop();
	}
}
