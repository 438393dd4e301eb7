/*
 * Exposes REST endpoints under /authService that keep named Resource records and record which
 * users (type "U") or groups (type "G") may access each one. Nearly every endpoint first requires
 * the caller to pass security.hasAccess("administration"), opens a DatabaseManager, works through
 * ResourceManager or ResourceAccessManager on its EntityManager, and closes the manager in a
 * finally block. Failures become a RestException whose HTTP status and message code are localized
 * from the request's Accept-Language via httpHeaders. The user and group variants of the same
 * operation share one private do* helper that receives the type code. The "administration"
 * resource is protected: it cannot be deleted, and several paths refuse a change that would leave
 * it with no access entries.
 */
package com.ibm.coop.service;

import com.ibm.coop.utility.Security;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager;
import com.ibm.iss.asset.coop.rest.RestException;
import com.ibm.iss.asset.coop.rest.RestUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.websphere.security.auth.WSSubject;

import java.net.HttpURLConnection;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.EntityManager;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;

@Path("/authService")
public class AuthService {
    public static final String COPYRIGHT =
        "Coop_1.0\n" +
        "\n" +
        "Licensed Materials - Property of IBM\n" +
        "\n" +
        "\n" +
        "(C) Copyright IBM Corp. 2013 All Rights Reserved\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.\n" +
        "\n";

    /**
     * Used for entry/exit tracing and to log exceptions before they are converted into
     * RestExceptions.
     */
    private CoopLogger logger = CoopLogger.singleton();

    /**
     * Injected by JAX-RS; its acceptable languages choose the locale of every error message
     * returned from this class.
     */
    @Context
    private HttpHeaders httpHeaders;
    
    /**
     * Shared by all instances; each admin-only endpoint calls its hasAccess("administration")
     * before doing any work.
     */
    private static Security security = Security.singleton();
    
    @GET
    @Path("/access")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAccess( ) {
    	String methodName = "getAccess";
    	logger.traceEntry(this, methodName);
    	Response.ResponseBuilder response = null;
    	// A HashMap, so the order of keys in the produced JSON is not fixed.
    	Map<Object, Object> map = new HashMap<Object, Object>();
		String user = WSSubject.getCallerPrincipal();
		map.put("identity", user);
		DatabaseManager dm = null;
		EntityManager em = null;
		try {
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			// Direct grants come first. getResources returns a new ArrayList, so later group
			// results can be appended to it.
			List<String> resources = getResources(em, "U", user);
			// Group membership comes from the com.ibm.iss.common.security Security class, not from
			// the Security held in the static field.
			com.ibm.iss.common.security.Security pumaSecurity = com.ibm.iss.common.security.Security.singleton();
			Set <String> groups = pumaSecurity.getUserGroups(user);
			for (String group: groups) {
				List<String> groupResources = getResources(em, "G", group);
				// The lists are concatenated, not merged. If resource "r" is granted both to the
				// user and to one of the user's groups, "r" appears twice in the result.
				resources.addAll(groupResources);
			}
			map.put("resources", resources);
            response = Response.ok(RestUtil.toUTF8Json(map));

		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		
		logger.traceExit(this, methodName);
		// response is non-null here, because every path that fails to set it throws before
		// reaching this line.
		return response.build();
	}
			 
	
    
    @GET
    @Path("/resources")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getResources( ) {
		String methodName = "getResources";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		Map<Object, Object> map = new HashMap<Object, Object>();
		try{
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			List<Resource> resources = roMgr.getAllResources(em);
			map.put("items", resources);
            response = Response.ok(RestUtil.toUTF8Json(map));
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
    	return response.build();
    }
	
    
	@POST
	@Path("/resources")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addResource(JSONObject input) {
		String methodName = "addResource";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	ObjectMapper mapper = new ObjectMapper();
		Resource resource = null;
		Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		try {
			// The body is re-serialized to text so that Jackson can bind it. Any mapping error
			// produces 400 CIYAS0203E before a database connection is opened.
			resource = mapper.readValue(input.serialize(), Resource.class);
		} catch (Exception e) {
			logger.exception(this, methodName, e);
			throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0203E"));
		}
		try {
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			roMgr.createResource(em, resource);
            // Builds a relative URI with no scheme or host, which JAX-RS resolves against the
            // application base URI. For a resource named "reports", the 201 response's Location
            // ends in authService/resources/reports.
            response = Response.created(new URI(null, null, "authService/resources/"+resource.getResourceName(), null));

		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}

	@PUT
	@Path("/resources/{resource}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateResource(@PathParam("resource")String resourceName, JSONObject input) {
		String methodName = "updateResource";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	ObjectMapper mapper = new ObjectMapper();
		Resource inputResourceDef = null;
		Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		try {
			inputResourceDef = mapper.readValue(input.serialize(), Resource.class);
		} catch (Exception e) {
			logger.exception(this, methodName, e);
			throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0203E"));
		}
		try {
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			// If several rows share the name, only the first returned is updated.
			List<Resource> resources = roMgr.findResourceByName(em, resourceName);
			if (resources == null || resources.size() < 1) {
				throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
			Resource dbResource = resources.get(0);
			dbResource.setDisplayName(inputResourceDef.getDisplayName());
			roMgr.updateResource(em, dbResource);
			response = Response.ok();
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}
	
	@DELETE
	@Path("/resources/{resource}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteResource(@PathParam("resource")String resourceName) {
		String methodName = "deleteResource";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	// Checked before any database work, so a request to delete "administration" is refused
    	// with 401 CIYAS0212E even if that row does not exist.
    	if ( "administration".equals(resourceName) ) {
    		logger.trace(this,methodName,"Not allowed to delete administration entry");
    		throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0212E"));
    	}
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		try {
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			List<Resource> resources = roMgr.findResourceByName(em, resourceName);
			if (resources == null || resources.size() < 1) {
				throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
			roMgr.deleteResource(em, resources.get(0));
			response = Response.ok();
		} catch (RestException re) {
			throw re;
		} catch ( Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}
	
	@GET
	@Path("/users")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getUsers() {
		String methodName = "getUsers";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	Response.ResponseBuilder response = null;
		Map<Object, Object> map = new HashMap<Object, Object>();
		try{
			// This is the same com.ibm.coop.utility.Security singleton as the static field,
			// despite the local name.
			Security pumaSecurity = Security.singleton();
			List<String> users = pumaSecurity.getUsers();
			map.put("items", users);
            response = Response.ok(RestUtil.toUTF8Json(map));
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		}
		logger.traceExit(this, methodName);
    	return response.build();
	}
	
	@GET
	@Path("/groups")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getGroups() {
		String methodName = "getGroups";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	Response.ResponseBuilder response = null;
		Map<Object, Object> map = new HashMap<Object, Object>();
		try{
			Security pumaSecurity = Security.singleton();
			List<String> groups = pumaSecurity.getGroups();
			map.put("items", groups);
            response = Response.ok(RestUtil.toUTF8Json(map));
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		}
		logger.traceExit(this, methodName);
    	return response.build();
	}
	
	@PUT
	@Path("/users/{user}/resourceAccess")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
	public Response updateUserResources( @PathParam("user") String userName, JSONObject jo ) {
		String methodName = "updateUserResources";
    	logger.traceEntry(this, methodName);
    	Response response = doUpdateIdentityResources("U",userName, jo);
    	logger.traceExit(this, methodName);
    	return response;
    }
	
	@GET
	@Path("/users/{user}/resourceAccess")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getResourceAccessByUser( @PathParam("user") String userName ) {
		String methodName = "getResourceAccessByUser";
    	logger.traceEntry(this, methodName);
    	Response response = doGetResourceAccess("U", userName);
    	logger.traceExit(this, methodName);
    	return response;
    }
	
	@PUT
	@Path("/groups/{group}/resourceAccess")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
	public Response updateGroupResources( @PathParam("group") String groupName, JSONObject jo ) {
		String methodName = "updateGroupResources";
    	logger.traceEntry(this, methodName);
    	Response response = doUpdateIdentityResources("G",groupName, jo);
    	logger.traceExit(this, methodName);
    	return response;
    }
	
	@GET
	@Path("/groups/{group}/resourceAccess")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getResourceAccessByGroup( @PathParam("group") String groupName ) {
		String methodName = "getResourceAccessByGroup";
    	logger.traceEntry(this, methodName);
    	Response response = doGetResourceAccess("G", groupName);
    	logger.traceExit(this, methodName);
    	return response;
    }
	
	@GET
	@Path("/resourceAccess/{resource}")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getResourceAccess( @PathParam("resource") String resourceName ) {
		String methodName = "getResourceAccess";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		Map<Object, Object> map = new HashMap<Object, Object>();
		try{
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			List<Resource> resources = roMgr.findResourceByName(em, resourceName);
			if ( resources == null || resources.size() < 1 ) {
				throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
			Resource r = resources.get(0);
			Set<ResourceAccess> setra = r.getResourceAccesses();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (ResourceAccess ra: setra) {
				ResourceAccessPK pk = ra.getId();
				JSONObject jo = new JSONObject();
				// An entry whose type is neither "U" nor "G" is still added to the list, as an
				// empty object {}.
				if ( "U".equals(pk.getType())) {
					jo.put("user", pk.getIdentity());
				} else if ( "G".equals(pk.getType())) {
					jo.put("group", pk.getIdentity());
				} 
				list.add(jo);
			}
			map.put("items", list);
			response = Response.ok(RestUtil.toUTF8Json(map));
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}
	
	@PUT
	@Path("/resourceAccess/{resource}")
	@Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
	public Response updateResourceAccess( @PathParam("resource") String resourceName, JSONObject jo ) {
		String methodName = "updateResourceAccess";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	
    	// A missing "items" key gives null, which leads to an empty replacement set below,
    	// clearing all access for a non-administration resource.
    	JSONArray items = (JSONArray)jo.get("items");
    	
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		try{
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			ResourceAccessManager raMgr = new ResourceAccessManager();
			List<Resource> resources = roMgr.findResourceByName(em, resourceName);
			if ( resources == null || resources.size() < 1 ) {
				throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
			Resource r = resources.get(0);
			Set<ResourceAccess> newRA = new HashSet<ResourceAccess>();
			if ( items != null ) {
				for ( int i = 0; i < items.size(); i++ ) {
					JSONObject item = (JSONObject)items.get(i);
					String user = (String)item.get("user");
					String group = (String)item.get("group");
					ResourceAccessPK pk = null;
					// If an item carries both keys, the user wins. Items where both keys are
					// missing or empty are skipped.
					if ( user != null && user.length() > 0 ) {
						pk = new ResourceAccessPK("U",user,r.getId());
					} else if ( group != null && group.length() > 0 ) {
						pk = new ResourceAccessPK("G",group,r.getId());
					} else {
						continue;
					}
					// New entries are only built in memory here. Nothing is written until
					// replaceResourceAccesses runs, after every item has been processed.
					ResourceAccess ra = raMgr.getNewResourceAccess();
					ra.setId(pk);
					ra.setResource(r);
					newRA.add(ra);
				}
			}
			// Tested after filtering, so a body for "administration" whose items are all blank is
			// refused just like an empty one, with 401 CIYAS0212E.
			if ( "administration".equals(resourceName) && newRA.size() == 0 ) {
	    		logger.trace(this,methodName,"Not allowed to remove all accesses to administration");
	    		throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0212E"));
	    	}
			roMgr.replaceResourceAccesses(em, r, newRA);
			response = Response.ok();
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}
	
	@PUT
	@Path("/resourceAccess/{resource}/user/{id}")
    @Produces(MediaType.APPLICATION_JSON)
	public Response updateResourceAccessByUser( @PathParam("resource") String resourceName, @PathParam("id") String id ) {
		String methodName = "updateResourceAccessByUser";
    	logger.traceEntry(this, methodName);
    	Response response = doUpdateResourceAccess(resourceName, id, "U");
    	logger.traceExit(this, methodName);
    	return response;
	}
	
	@PUT
	@Path("/resourceAccess/{resource}/group/{id}")
    @Produces(MediaType.APPLICATION_JSON)
	public Response updateResourceAccessByGroup( @PathParam("resource") String resourceName, @PathParam("id") String id ) {
		String methodName = "updateResourceAccessByGroup";
    	logger.traceEntry(this, methodName);
    	Response response = doUpdateResourceAccess(resourceName, id, "G");
    	logger.traceExit(this, methodName);
    	return response;
	}


    @DELETE
    @Path("/resourceAccess/{resource}/group/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteResourceAccessByGroup(@PathParam("resource") String resource,
        @PathParam("id") String id) {
        String methodName = "deleteResourceAccessByGroup";
        logger.traceEntry(this, methodName);
        Response response = doDeleteResourceAccess(resource, id, "G");
        logger.traceExit(this, methodName);
        return response;
    }
    
    @DELETE
    @Path("/resourceAccess/{resource}/user/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteResourceAccessByUser(@PathParam("resource") String resource,
        @PathParam("id") String id) {
        String methodName = "deleteResourceAccessByUser";
        logger.traceEntry(this, methodName);
        Response response = doDeleteResourceAccess(resource, id, "U");
        logger.traceExit(this, methodName);
        return response;
    }
	
	/**
	 * Adds one access entry of the given type and identity to a resource if it is not already
	 * there. The match is exact on both type and identity.
	 */
	private Response doUpdateResourceAccess( String resourceName, String id, String type ) {
		String methodName = "doUpdateResourceAccess";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		try{
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			List<Resource> resources = roMgr.findResourceByName(em, resourceName);
			if ( resources == null || resources.size() < 1 ) {
				throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
			Resource r = resources.get(0);
			Set<ResourceAccess> setra = r.getResourceAccesses();
			boolean found = false;
			// A linear scan of the resource's current entries. It stops at the first match.
			for ( ResourceAccess ra: setra ) {
				if ( type.equals(ra.getId().getType()) && id.equals(ra.getId().getIdentity()) ) {
					found = true;
					break;
				}
			}
			if ( !found ) {
				ResourceAccessManager ramgr = new ResourceAccessManager();
				ResourceAccessPK pk = new ResourceAccessPK(type,id,r.getId());
				ResourceAccess ra = ramgr.getNewResourceAccess();
				ra.setId(pk);
				ra.setResource(r);
				// Written straight away through ResourceAccessManager, unlike the bulk paths,
				// which replace whole sets.
				ramgr.createResourceAccess(em,ra);
				response = Response.ok();
			} else {
				// An existing grant yields 304 Not Modified rather than an error, so repeating the
				// same request is harmless.
				response = Response.notModified();
			}
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}

    /**
     * Deletes the access entry of the given type and identity from a resource. It returns 404 when
     * the resource or the entry is missing.
     */
    private Response doDeleteResourceAccess( String resourceName, String id, String type ) {
        String methodName = "doDeleteResourceAccess";
        logger.traceEntry(this, methodName);

        if(!security.hasAccess("administration")) {
            throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
        }

        Response.ResponseBuilder response = null;
        DatabaseManager dm = null;
        EntityManager em = null;
        try{
            dm = DatabaseManager.open();
            em = dm.getEntityManager();
            ResourceManager roMgr = new ResourceManager();
            ResourceAccessManager raMgr = new ResourceAccessManager();
            List<Resource> resources = roMgr.findResourceByName(em, resourceName);
            if ( resources == null || resources.size() < 1 ) {
                throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
            Resource r = resources.get(0);
            Set<ResourceAccess> setra = r.getResourceAccesses();
            ResourceAccess found = null;
            // Counts every entry on the resource, not only matches. The scan does not break, so
            // the count is the full size of the set.
            int count = 0;
            for ( ResourceAccess ra: setra) {
                count++;
                if ( type.equals(ra.getId().getType()) && id.equals(ra.getId().getIdentity()) ) {
                    found = ra;
                }
            }
            // The not-found check comes first, so deleting an absent entry from "administration"
            // yields 404 rather than 401.
            if ( found == null ) {
                throw new RestException(HttpURLConnection.HTTP_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
            // Because found is non-null, a count of 1 means this is the resource's only entry. For
            // example, with two grants on "administration" the first delete succeeds and the next
            // is refused with 401 CIYAS0212E.
            if ( "administration".equals(resourceName) && count == 1 ) {
                throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0212E"));
            }
            raMgr.deleteResourceAccess(em,found);
            response = Response.ok();
        } catch (RestException re) {
            throw re;
        } catch ( Throwable t ) {
            logger.exception(this, methodName, t);
            throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        } finally {
            if(dm != null) {
                dm.close();
            }
        }
        logger.traceExit(this, methodName);
        return response.build();
    }

	/**
	 * Admin-only. It lists displayName and resourceName for each resource granted directly to the
	 * given type and identity. An unknown identity simply yields an empty "items" list.
	 */
	private Response doGetResourceAccess( String type, String id ) {
		String methodName = "doGetResourceAccess";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		Map<Object, Object> map = new HashMap<Object, Object>();
		try{
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceAccessManager raMgr = new ResourceAccessManager();
			List<ResourceAccess> resourceAccesses = raMgr.getResourceAccessByIdentity(em, type, id);
			List<JSONObject> list = new ArrayList<JSONObject>();
			
			for(ResourceAccess ra : resourceAccesses){
				Resource r = ra.getResource();
				JSONObject jo = new JSONObject();
				jo.put("displayName", r.getDisplayName());
				jo.put("resourceName", r.getResourceName());
				
				list.add(jo);
			}
			
			map.put("items", list);
			response = Response.ok(RestUtil.toUTF8Json(map));
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}
	
	/**
	 * Admin-only. It replaces every resource grant of one user or group with the "resourceName"
	 * values listed in the body's "items"; a missing "items" gives 400 CIYAS0203E.
	 */
	private Response doUpdateIdentityResources( String type, String identity, JSONObject inputResources ) {
		String methodName = "doUpdateIdentityResources";
    	logger.traceEntry(this, methodName);
    	
    	if(!security.hasAccess("administration")) {
			throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0211E"));
		}
    	
    	JSONArray items = (JSONArray)inputResources.get("items");
    	if (items == null) {
			throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0203E"));
    	}
    	// The TreeSet drops empty names and duplicates and keeps names sorted. Items b, a, b and
    	// "" become {a, b}, and the names are then looked up in that order.
    	Set <String> resources = new TreeSet<String>();
    	for ( int i = 0; i < items.size(); i++ ) {
    		JSONObject o = (JSONObject)items.get(i);
    		String resource = (String)o.get("resourceName");
    		if ( resource != null && resource.length() > 0 ) {
    			resources.add(resource);
    		}
    	}
    	Response.ResponseBuilder response = null;
		DatabaseManager dm = null;
		EntityManager em = null;
		try{
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			ResourceManager roMgr = new ResourceManager();
			ResourceAccessManager raMgr = new ResourceAccessManager();
			// Becomes true only when a single "administration" resource exists, it has exactly one
			// access entry, and that entry belongs to this very type and identity.
			boolean identityMatch = false;
			List<Resource> dbResources = roMgr.findResourceByName(em, "administration");
			if ( dbResources != null && dbResources.size() == 1 ) {
				Resource admin = dbResources.get(0);
				int count = 0;
				Set<ResourceAccess> setra = admin.getResourceAccesses();
				// Only counts the entries; the count decides whether the sole entry is inspected
				// below.
				for ( ResourceAccess ra: setra ) {
					count++;
				}
				if ( count == 1 ) {
					ResourceAccess ra = setra.iterator().next();
					if ( ra.getId().getType().equals(type) && 
							ra.getId().getIdentity().equals(identity)) {
						identityMatch = true;
					}
				}
			}
			// Stops the last direct holder of "administration" from being dropped. Their new list
			// must still include it, or the request is refused with 401 CIYAS0212E.
			if ( identityMatch ) {
				if ( resources == null || !resources.contains("administration")) {
					throw new RestException(HttpURLConnection.HTTP_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0212E"));
				}
			}
			Set<ResourceAccess> newRAs = new HashSet<ResourceAccess>();
			Iterator<String> iter = resources.iterator();
			while ( iter.hasNext() ) {
				String resource = iter.next();
				// Every name must resolve before anything is written. The first unknown name
				// aborts with 400 CIYAS0204E, and that name is formatted into the message.
				List<Resource> resList = roMgr.findResourceByName(em, resource);
				if ( resList != null && resList.size() > 0 ) {
					ResourceAccessPK pk = new ResourceAccessPK(type, identity, resList.get(0).getId());
					ResourceAccess ra = raMgr.getNewResourceAccess();
					ra.setId(pk);
					ra.setResource(resList.get(0));
					newRAs.add(ra);
				} else {
					String msg = MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0204E"), resource);
					throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, msg);
				}
			}
			// Called once, with the complete set, so a request that fails validation leaves the
			// existing grants unchanged. An empty "items" list replaces them with nothing.
			raMgr.replaceResourceAccessesByIdentity(em, type, identity, newRAs);	
			response = Response.ok();
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, methodName, t);
			throw new RestException(HttpURLConnection.HTTP_INTERNAL_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if(dm != null) {
				dm.close();
			}
		}
		logger.traceExit(this, methodName);
		return response.build();
	}
	
	/**
	 * Returns the names of resources granted directly to one identity of the given type. The list
	 * is freshly built and mutable, which getAccess relies on when it appends group results.
	 */
	private List<String> getResources(EntityManager em, String type, String user) {
		ResourceAccessManager raMgr = new ResourceAccessManager();
		List<ResourceAccess> resourceAccesses = raMgr.getResourceAccessByIdentity(em, type, user);
		List<String> list = new ArrayList<String>();
		for(ResourceAccess ra : resourceAccesses){
			Resource r = ra.getResource();
			list.add(r.getResourceName());
		}
		return list;
	}
}
