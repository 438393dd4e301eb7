/*
 * A JAX-RS Application subclass whose getClasses returns a new, empty set on every call, so it
 * registers no resource classes through that method.
 */
package com.ibm.iss.asset.coop.rest;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class CoopServlet extends Application {
    public static final String COPYRIGHT = "Coop_1.0\n" + "\n" + "Licensed Materials - Property of IBM\n" + "\n" + "\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved\n" + "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                           "IBM Corp.\n" + "\n";

    @Override
    public Set<Class<?>> getClasses() {
        // Building a fresh set per call means a caller that edits the result changes no later
        // result.
        final Set<Class<?>> classes = new HashSet<Class<?>>();
        return classes;
    }
}
