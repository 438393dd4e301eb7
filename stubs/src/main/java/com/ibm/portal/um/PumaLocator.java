/*
 * Stand-in for the portal's user management (PUMA): finds users and groups by attribute.
 */
package com.ibm.portal.um;

import java.util.List;

public interface PumaLocator {

	List<User> findUsersByAttribute(String attribute, String value) throws Exception;

	List<Group> findGroupsByAttribute(String attribute, String value) throws Exception;
}
