/*
 * Wraps WebSphere Portal user management (PUMA) and the coop resource-access tables. The
 * constructor gets a PumaLocator and a PumaProfile from a PumaHome, which is looked up through
 * JNDI and cached in a static field. getUsers and getGroups use these to list every uid or cn.
 * hasAccess does not use PUMA: it reads the caller principal from WSSubject and the caller's
 * groups from RestUtil, then checks them against the ResourceAccess rows of a named Resource.
 * Failures are logged, and the methods then return an empty list or false.
 */
package com.ibm.coop.utility;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager;
import com.ibm.iss.asset.coop.rest.RestUtil;
import com.ibm.portal.um.Group;
import com.ibm.portal.um.PumaHome;
import com.ibm.portal.um.PumaLocator;
import com.ibm.portal.um.PumaProfile;
import com.ibm.portal.um.User;
import com.ibm.websphere.security.auth.WSSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CompositeName;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.persistence.EntityManager;

/**
 * Looks up portal users and groups and checks access to resources.
 */
public class Security {
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of IBM\n\n\n" +
            "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

	private static CoopLogger logger = CoopLogger.singleton();
    
    private static Security singleton  = null;
    
   	/**
   	 * Creates one shared instance on the first call. The constructor is public, so other instances
   	 * can also exist, and they reuse the static pumaHome.
   	 */
   	public static Security singleton() {
        if (singleton == null) {
           singleton = new Security();
        }
        return singleton;
   	}
   	
   	/**
   	 * This field is static, so the JNDI lookup repeats only until it succeeds once. The locator
   	 * and profile below are fetched again for each instance.
   	 */
   	private static PumaHome pumaHome;
   	private PumaLocator pumaLocator;
   	private PumaProfile pumaProfile;
   	
    public Security () {
		final String methodName = "<constructor>";
		try {
			if (pumaHome == null) {
				InitialContext ctx = new InitialContext();
				Name myjndiname = new CompositeName("portal:service/usermanagement/Puma");
				pumaHome = (PumaHome)ctx.lookup(myjndiname);
			}
			// If the lookup failed, these fields stay null. Later getUsers or getGroups calls then
			// fail inside their try blocks and return empty lists.
			pumaLocator = pumaHome.getLocator();
			pumaProfile = pumaHome.getProfile();
		} catch (Exception ex) {
			logger.exception(this, methodName, ex);
		}
    }

    public List<String> getUsers() {
    	final String methodName="getUsers";
    	logger.traceEntry(this, methodName);
        List<String> result = new ArrayList<String>();
    
		try {
			// The wildcard search on uid returns every user. Only the uid attribute is requested
			// for each user, so each profile call fetches one value.
			List<User> users = pumaLocator.findUsersByAttribute("uid", "*");
			
			List<String> attribs = new ArrayList<String>();
			attribs.add("uid");
			
			for (User u : users) {
				Map<String, Object> user_attribs = pumaProfile.getAttributes(u, attribs);
				String user_id = (String)user_attribs.get("uid");
				result.add(user_id);
			}
		} catch (Throwable t) {
			logger.exception(this, methodName, t );
		}
    	
    	logger.traceExit(this, methodName);
    	
    	return result;
    }

    public List<String> getGroups() {
    	final String methodName="getGroups";
    	logger.traceEntry(this, methodName);
        List<String> result = new ArrayList<String>();
    
		try {  	
	    	// Same pattern as getUsers: a wildcard on cn lists all groups, and only cn is read
	    	// from each one.
	    	List<Group> groups = pumaLocator.findGroupsByAttribute("cn", "*");
	        
			List<String> attribs = new ArrayList<String>();
			attribs.add("cn");
			
			for (Group g : groups) {
				Map<String, Object> groupAttributes = pumaProfile.getAttributes(g, attribs);
				String groupId = (String)groupAttributes.get("cn");
				result.add(groupId);
			}
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
		}
    	
    	logger.traceExit(this, methodName);
    	
    	return result;
    }

    /**
     * Grants access only when exactly one Resource has the given name. Zero or several matches
     * leave the result false.
     */
    public boolean hasAccess(String resource) {
    	final String methodName="hasAccess";
    	
    	boolean result = false;
    	String user = WSSubject.getCallerPrincipal();
    	Set<String> groups = RestUtil.getGroups();

		DatabaseManager dm = null;
		EntityManager em = null;
        try {
			dm = DatabaseManager.open();
			em = dm.getEntityManager();

			ResourceManager roMgr = new ResourceManager();
    		List<Resource> resources = roMgr.findResourceByName(em, resource);
	    	
   			if (resources != null && resources.size() == 1) {

   				// check the resources access information
	    		Resource r = resources.get(0);

   	    		Set<ResourceAccess> setra = r.getResourceAccesses();
	    		Iterator<ResourceAccess> iter = setra.iterator();
	    		// The loop stops at the first entry that grants access. Rows of type U compare
	    		// their identity with the caller principal. Any other type is treated as a group
	    		// name and looked up in the caller's groups. For example, rows (G, admins) and (U,
	    		// bob) grant bob access whether or not he is in admins.
	    		while (!result && iter.hasNext()) {
	    			ResourceAccessPK ra = iter.next().getId();
	    			if ("U".equals(ra.getType())) {
	    				// it's a user
	    				result = ra.getIdentity().equals(user);
	    			} else {
	    				// it's a group
	    				result = groups.contains(ra.getIdentity());
	    			}
	    		}
	    	}
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
        } finally {
        	// Once open succeeded, the DatabaseManager is closed on every path, including after an
        	// exception.
        	if (dm != null) {
        		dm.close();
        	}
        }
    
    	return result;
    }
}
