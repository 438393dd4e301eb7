/*
 * The host's realm file, coop-realm.properties on the classpath, in Jetty's HashLoginService
 * form: "user: password,group,group...". The launcher, PUMA and the platform's Security stand-in
 * all read it.
 */
package com.ibm.coop.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class Realm {

	public static final String NAME = "Default Realm";

	public static URL url() {
		return Realm.class.getResource("/coop-realm.properties");
	}

	/** Each user of the realm with the groups it belongs to. */
	public static Map<String, Set<String>> load() throws IOException {
		Properties props = new Properties();
		InputStream in = url().openStream();
		try {
			props.load(in);
		} finally {
			in.close();
		}
		Map<String, Set<String>> users = new TreeMap<String, Set<String>>();
		for (String user : props.stringPropertyNames()) {
			String[] parts = props.getProperty(user).trim().split("\\s*,\\s*");
			users.put(user, new LinkedHashSet<String>(Arrays.asList(parts).subList(1, parts.length)));
		}
		return users;
	}
}
