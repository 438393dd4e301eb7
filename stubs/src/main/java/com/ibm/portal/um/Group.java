/*
 * Stand-in for the portal's user management (PUMA): a group of the host's realm.
 */
package com.ibm.portal.um;

public interface Group extends Principal {
}
