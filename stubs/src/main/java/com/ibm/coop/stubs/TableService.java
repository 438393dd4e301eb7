/*
 * Stand-in for two outside servers, answering from the tables and views of the COOP database:
 * - the statistics web service STATWS: GET .../services/{table} gives {"fields":[{"name":..}]};
 * - an ArcGIS REST map service per table: GET .../services/{table}/MapServer/0 gives the fields
 *   the same way, and .../MapServer/0/query (where, outFields) gives
 *   {"features":[{"attributes":{outField:value}}]} for the rows that match the where clause.
 */
package com.ibm.coop.stubs;

import com.ibm.db2.jcc.DB2Driver;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TableService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** {table}, or {table}/MapServer/0 and {table}/MapServer/0/query */
	private static final Pattern PATH = Pattern.compile("/([A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)?)(/MapServer/0(/query)?)?");

	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private final boolean mapServer;

	public TableService(boolean mapServer) {
		this.mapServer = mapServer;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Matcher m = PATH.matcher(String.valueOf(req.getPathInfo()));
		String outField = req.getParameter("outFields");
		if (!m.matches() || mapServer != (m.group(2) != null) || (m.group(3) != null && (outField == null || !COLUMN.matcher(outField).matches()))) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		JSONObject result = new JSONObject();
		JSONArray items = new JSONArray();
		try {
			Connection conn = new DB2Driver().connect(System.getProperty("coop.db.url", "jdbc:db2://localhost:50000/COOP"), new Properties());
			try {
				if (m.group(3) == null) {
					ResultSetMetaData md = conn.prepareStatement("SELECT * FROM " + m.group(1) + " WHERE 1 = 0").getMetaData();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						JSONObject field = new JSONObject();
						field.put("name", md.getColumnName(i));
						items.add(field);
					}
					result.put("fields", items);
				} else {
					// The where clause is SQL, as the map service takes it.
					String where = req.getParameter("where");
					PreparedStatement ps = conn.prepareStatement("SELECT " + outField + " FROM " + m.group(1)
							+ (where == null || where.trim().length() == 0 ? "" : " WHERE " + where));
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						JSONObject attributes = new JSONObject();
						attributes.put(outField, rs.getObject(1));
						JSONObject feature = new JSONObject();
						feature.put("attributes", attributes);
						items.add(feature);
					}
					result.put("features", items);
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().write(result.serialize());
	}
}
