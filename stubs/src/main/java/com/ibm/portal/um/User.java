/*
 * Stand-in for the portal's user management (PUMA): a user of the host's realm.
 */
package com.ibm.portal.um;

public interface User extends Principal {
}
