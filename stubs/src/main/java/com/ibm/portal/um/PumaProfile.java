/*
 * Stand-in for the portal's user management (PUMA): the attributes of a user or a group.
 */
package com.ibm.portal.um;

import java.util.List;
import java.util.Map;

public interface PumaProfile {

	Map<String, Object> getAttributes(Principal principal, List<String> attributes) throws Exception;
}
