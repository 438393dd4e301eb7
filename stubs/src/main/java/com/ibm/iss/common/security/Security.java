/*
 * Stand-in for the platform's security service: a user's groups come from the host's realm file
 * (com.ibm.coop.stubs.Realm).
 */
package com.ibm.iss.common.security;

import com.ibm.coop.stubs.Realm;
import com.ibm.iss.common.exceptions.ISSSecurityException;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class Security {

	private static final Security instance = new Security();

	public static Security singleton() {
		return instance;
	}

	/** The groups of the user; an empty set for an unknown or null user. */
	public Set<String> getUserGroups(String user) throws ISSSecurityException {
		try {
			Set<String> groups = Realm.load().get(user);
			return groups == null ? Collections.<String>emptySet() : new TreeSet<String>(groups);
		} catch (Exception e) {
			throw new ISSSecurityException("The realm file cannot be read", e);
		}
	}
}
