/*
 * Stand-in for the portal's user management (PUMA) over the host's realm file: users carry the
 * attribute uid, groups the attribute cn; a search value may hold * wildcards.
 */
package com.ibm.coop.stubs;

import com.ibm.portal.um.Group;
import com.ibm.portal.um.Principal;
import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class RealmPuma implements PumaHome, PumaLocator, PumaProfile {

	private static class Member implements User, Group {
		final String attribute;
		final String name;

		Member(String attribute, String name) {
			this.attribute = attribute;
			this.name = name;
		}
	}

	public PumaLocator getLocator() {
		return this;
	}

	public PumaProfile getProfile() {
		return this;
	}

	private static List<Member> find(Set<String> names, String attribute, String wanted, String value) {
		List<Member> found = new ArrayList<Member>();
		if (attribute.equals(wanted)) {
			Pattern pattern = Pattern.compile(Pattern.quote(value).replace("*", "\\E.*\\Q"));
			for (String name : names) {
				if (pattern.matcher(name).matches()) {
					found.add(new Member(attribute, name));
				}
			}
		}
		return found;
	}

	public List<User> findUsersByAttribute(String attribute, String value) throws Exception {
		return new ArrayList<User>(find(Realm.load().keySet(), "uid", attribute, value));
	}

	public List<Group> findGroupsByAttribute(String attribute, String value) throws Exception {
		Set<String> groups = new TreeSet<String>();
		for (Set<String> g : Realm.load().values()) {
			groups.addAll(g);
		}
		return new ArrayList<Group>(find(groups, "cn", attribute, value));
	}

	public Map<String, Object> getAttributes(Principal principal, List<String> attributes) {
		Member member = (Member) principal;
		Map<String, Object> result = new HashMap<String, Object>();
		// Only the single attribute that a member was found by can come back, so a request for any
		// other attribute gives an empty map, unlike PUMA, which reads attributes from the user
		// repository.
		if (attributes.contains(member.attribute)) {
			result.put(member.attribute, member.name);
		}
		return result;
	}
}
