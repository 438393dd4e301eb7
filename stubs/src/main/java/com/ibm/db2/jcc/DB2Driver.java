/*
 * Stand-in for the DB2 JDBC driver. A jdbc:db2:NAME or jdbc:db2://host:port/NAME URL opens the
 * embedded H2 1.4.200 database NAME (MODE=DB2, AUTO_SERVER) under the directory of the system
 * property db2.dir (default target/db2), as one fixed user. A database it creates first gets
 * every classpath script db2/NAME.sql. It rewrites the DB2-only forms SELECT UNIQUE and NEXTVAL
 * FOR, and reports a unique-key violation as DuplicateKeyException (error code -803), as the
 * WebSphere data source over DB2 does.
 */
package com.ibm.db2.jcc;

import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class DB2Driver implements Driver {

	private static final String PREFIX = "jdbc:db2:";
	private static final String USER = "COOP";
	private static final Pattern NAME = Pattern.compile("^(?://[^/]*/)?([A-Za-z0-9_]+)");
	private static final Pattern UNIQUE = Pattern.compile("(?i)\\bSELECT\\s+UNIQUE\\b");
	private static final Pattern NEXTVAL = Pattern.compile("(?i)\\bNEXTVAL\\s+FOR\\b");

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = NAME.matcher(url.substring(PREFIX.length()));
		if (!m.find()) {
			throw new SQLException("No database name in " + url, "08001");
		}
		String name = m.group(1).toUpperCase();
		File dir = new File(System.getProperty("db2.dir", "target/db2")).getAbsoluteFile();
		String h2Url = "jdbc:h2:" + new File(dir, name).getPath() + ";MODE=DB2;AUTO_SERVER=TRUE";
		synchronized (DB2Driver.class) {
			boolean create = !new File(dir, name + ".mv.db").exists();
			// The user and password in info are ignored: every connection logs in to H2 as COOP
			// with an empty password, whereas the real DB2 driver authenticates with the ones it
			// is given.
			Connection conn = new org.h2.Driver().connect(h2Url, credentials());
			if (create) {
				runScripts(conn, name);
			}
			// The proxy implements only java.sql.Connection, so a cast to the real driver's
			// DB2-specific connection interface fails in this stub.
			return (Connection) wrap(conn, Connection.class);
		}
	}

	private static Properties credentials() {
		Properties props = new Properties();
		props.setProperty("user", USER);
		props.setProperty("password", "");
		return props;
	}

	private static void runScripts(Connection conn, String name) throws SQLException {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Enumeration<URL> scripts = (cl != null ? cl : DB2Driver.class.getClassLoader()).getResources("db2/" + name + ".sql");
			while (scripts.hasMoreElements()) {
				Reader reader = new InputStreamReader(scripts.nextElement().openStream(), "UTF-8");
				try {
					RunScript.execute(conn, reader);
				} finally {
					reader.close();
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException("Cannot read the scripts of database " + name, e);
		}
	}

	static String rewrite(String sql) {
		return NEXTVAL.matcher(UNIQUE.matcher(sql).replaceAll("SELECT DISTINCT")).replaceAll("NEXT VALUE FOR");
	}

	/** Wraps a connection or statement so that SQL is rewritten and duplicate keys reported. */
	private static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("set")
						&& !method.getName().startsWith("get")) {
					args[0] = rewrite((String) args[0]);
				}
				try {
					Object result = method.invoke(target, args);
					if (result instanceof CallableStatement) {
						return wrap(result, CallableStatement.class);
					}
					if (result instanceof PreparedStatement) {
						return wrap(result, PreparedStatement.class);
					}
					if (result instanceof Statement) {
						return wrap(result, Statement.class);
					}
					return result;
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof SQLException && "23505".equals(((SQLException) cause).getSQLState())) {
						// The real DB2 driver reports a duplicate key as an SQLException with code
						// -803, and WebSphere's data source maps it to DuplicateKeyException; in
						// this stub the driver throws DuplicateKeyException itself.
						throw new DuplicateKeyException((SQLException) cause);
					}
					throw cause;
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 4;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
