/*
 * Stand-in for the portal's user management (PUMA) home, found under the JNDI name
 * portal:service/usermanagement/Puma.
 */
package com.ibm.portal.um;

public interface PumaHome {

	PumaLocator getLocator();

	PumaProfile getProfile();
}
