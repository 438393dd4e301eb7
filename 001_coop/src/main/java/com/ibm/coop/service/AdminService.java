/*
 * Serves a JAX-RS resource under /adminService. Users with the layers role manage data layers,
 * layer types, symbology and filter and information attributes, and can list layer sources; users
 * with the configuration role read and edit system properties. Each endpoint checks its role
 * through the shared Security singleton, does its work with DAO objects or JPA managers created
 * for that request, and then builds a Response. Failures become a RestException carrying a status
 * code and a message localized from the request's acceptable languages: JSONException maps to 400,
 * and any other Throwable is logged and reported as 500. A layer's numeric id ties the data
 * together, because it keys the layer's attributes, symbology, query mappings, bookmarks and
 * analysis dimensions, and its string form names the layer's resource record.
 */
package com.ibm.coop.service;

import com.ibm.coop.dao.LayerTypeDao;
import com.ibm.coop.dao.SymbologyDao;
import com.ibm.coop.dao.impl.AnalysisDimensionDaoImpl;
import com.ibm.coop.dao.impl.AttributeFilterDaoImpl;
import com.ibm.coop.dao.impl.AttributeInfoTemplateDaoImpl;
import com.ibm.coop.dao.impl.CustomQueryMappingDaoImpl;
import com.ibm.coop.dao.impl.DataLayerDaoImpl;
import com.ibm.coop.dao.impl.LayerSourceDaoImpl;
import com.ibm.coop.dao.impl.LayerTypeDaoImpl;
import com.ibm.coop.dao.impl.SymbologyDaoImpl;
import com.ibm.coop.dto.DataLayer;
import com.ibm.coop.dto.FilterAttribute;
import com.ibm.coop.dto.InfoAttribute;
import com.ibm.coop.dto.LayerSource;
import com.ibm.coop.dto.LayerType;
import com.ibm.coop.dto.Symbology;
import com.ibm.coop.utility.Security;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager;
import com.ibm.iss.asset.coop.rest.RestException;
import com.ibm.iss.asset.coop.rest.RestUtil;
import com.ibm.iss.icoc.model.jpa.Sysprop;
import com.ibm.iss.icoc.model.jpa.cache.SyspropCache;
import com.ibm.iss.icoc.model.jpa.controller.SyspropManager;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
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

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.lang.StringUtils;

/**
 * This class provides restful web services to handle administration functions.
 */
@Path("/adminService")
public class AdminService {
	
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Acme Widgets\n\n\n(C) Copyright Acme Widgets 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Widgets.\n\n";

	/**
	 * Held per instance but obtained from the logger singleton. Methods wrap their work in
	 * traceEntry and traceExit, and pass the method name kept in the local _method so that trace
	 * and exception entries identify the endpoint.
	 */
	private CoopLogger logger = CoopLogger.singleton();
	
	/**
	 * Injected by the JAX-RS runtime for the current request. Its acceptable languages choose the
	 * locale of every error message and of the resource display-name pattern used when a layer is
	 * created or updated.
	 */
	@Context
	private HttpHeaders httpHeaders;
	
	/**
	 * Static, so all instances share one Security object. Layer endpoints ask hasAccess for
	 * "layers" and property endpoints ask for "configuration". A false result ends the request
	 * with 401 before any data is read or written.
	 */
	private static Security security = Security.singleton();
	
    /**
     * Returns a list of all DataLayers.
     * Path - coop/adminService/dataLayers
     * @return
     */
    @GET
    @Path("/dataLayers")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getAllDataLayers() {
        // Method name passed to the logger so that the entry, exit and exception records of this
        // request can be matched.
        final String _method = "getAllDataLayers";
        logger.traceEntry(this, _method);

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		// The role check sits outside the try block, so this 401 reaches the client directly
    		// instead of being caught by the Throwable branch and rewritten as 500.
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        // Response.ResponseBuilder object to enable
        // additional input to be added to the response
        Response.ResponseBuilder response = null;

        // Values are typed Object rather than String because the symbology entry is itself a
        // nested map built by ServiceUtils.mapSymbology.
        List <Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        try {

            DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            // When the DAO returns an empty list, the loop is skipped and the client still gets
            // 200 with an empty item list.
            List<DataLayer> dataLayerList = layerDao.getAllDataLayers();

            Iterator<DataLayer> iterator = dataLayerList.iterator();
            while(iterator.hasNext()) {
                DataLayer dataLayer = iterator.next();
                Map <String, Object> tableItems = new HashMap<String, Object>();
                // The id is sent as text, so layer 7 appears as "7". That is the same text
                // String.valueOf produces when the layer's resource record is named in
                // createDataLayer.
                tableItems.put("id", Integer.toString(dataLayer.getLayerId()));
                tableItems.put("name", dataLayer.getName());
                tableItems.put("type", dataLayer.getType());
                tableItems.put("source", dataLayer.getSource());
                // Uses the same helper as getSymbology, so both endpoints describe a layer's
                // symbology with the same keys.
                tableItems.put("symbology", ServiceUtils.mapSymbology(dataLayer.getSymbology()));

                items.add(tableItems);
            }

            // The builder is assigned only after the whole list is built. If the DAO or any
            // mapping step throws, the catch throws 500 instead and the partial list is dropped.
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            // Catching Throwable covers errors and runtime exceptions raised by the DAO. The cause
            // is written only to the log, and the client sees nothing but the localized generic
            // message.
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        // Reached only when the try completed, because every catch branch throws, so response is
        // always set here.
        return response.build();
    }

    /**
     * Returns a list of all LayerSources.
     * Path - coop/adminService/layerSources
     * @return
     */
    @GET
    @Path("/layerSources")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getAllLayerSources() {
        final String _method = "getAllLayerSources";
        logger.traceEntry(this, _method);

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        // Response.ResponseBuilder object to enable
        // additional input to be added to the response
        Response.ResponseBuilder response = null;

        // A layer source carries only an id and a name, so a map of strings is enough, unlike the
        // nested symbology map in getAllDataLayers.
        List <Map<String, String>> items = new ArrayList<Map<String, String>>();
        try {

            LayerSourceDaoImpl layerSourceDao = new LayerSourceDaoImpl();
            List<LayerSource> dataSourceList = layerSourceDao.getAllLayerSources();

            Iterator<LayerSource> iterator = dataSourceList.iterator();
            while(iterator.hasNext()) {
                LayerSource dataSource = iterator.next();
                Map <String, String> tableItems = new HashMap<String, String>();
                // The source id is sent as text, following the same convention as layer ids in
                // getAllDataLayers.
                tableItems.put("id", Integer.toString(dataSource.getSourceId()));
                tableItems.put("name", dataSource.getSourceName());
                items.add(tableItems);
            }

            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }

        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Create a DataLayer in the database.
     * Path - coop/adminService/dataLayers
     * Content type - application/json
     * @param layerString
     * @return
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers")
    public Response createDataLayer(String layerString) {
        final String _method = "createDataLayer";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            // The raw body is traced only when finer tracing is on, which also avoids building the
            // argument array on every call.
            logger.traceFiner(this, _method, "Input : {0}", new Object[] {layerString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        // Filled from the body and passed to the DAO. After the save, the id it carries names the
        // resource record and forms the Location path.
        DataLayer layer = new DataLayer();
        Response.ResponseBuilder response = null;
        try {
            // A body that is not a JSON object makes this constructor throw JSONException, which
            // the catch below reports as 400 with the parser's own message.
            JSONObject jsonObject = new JSONObject(layerString);

            // name, type, source and resource are required, and getString throws JSONException
            // when any of them is missing. Only name and description pass through
            // ServiceUtils.encodeDataString; type, source and resource are stored exactly as sent.
            String layerName = ServiceUtils.encodeDataString(jsonObject.getString("name"));
            String layerType = jsonObject.getString("type");
            String layerSource = jsonObject.getString("source");
            String layerResource = jsonObject.getString("resource");
            // description is optional: optString does not throw when the key is absent. The null
            // test keeps encodeDataString from being called with null.
            String layerDesc = jsonObject.optString("description");
            if( layerDesc != null ) {
            	layerDesc = ServiceUtils.encodeDataString(layerDesc);
            }

            layer.setName(layerName);
            layer.setType(layerType);
            layer.setSource(layerSource);
            layer.setResource(layerResource);
            layer.setDescription(layerDesc);

            //add the layer to the database
            try {
            	// A DuplicateKeyException from the save becomes 409 with the layer name filled
            	// into the message. That RestException leaves this inner try and is passed on
            	// unchanged by the outer catch(RestException).
            	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
                // The save must come before the resource step, because both the resource name and
                // the Location path read layer.getLayerId() after this call.
                layerDao.saveDataLayer(layer);
            } catch(DuplicateKeyException de) {
                //if a DuplicateKeyException is caught, return a conflict response
                throw new RestException(409, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0228E"), layer.getName()));
            }

			//Create a corresponding resource record for this layer
			DatabaseManager dm = null;
			// Declared outside the try so that the finally block can see dm. Only dm is closed,
			// and the null test covers an open() that threw before dm was assigned.
			EntityManager em = null;
			try {
				dm = DatabaseManager.open();
				em = dm.getEntityManager();
				ResourceManager roMgr = new ResourceManager();
				Resource resource = roMgr.getNewResource();
				// The display name is the localized resource_layer_prefix pattern formatted with
				// the layer name as its only argument. Because the name was already passed through
				// encodeDataString, the encoded form is what appears.
				resource.setDisplayName( MessageFormat.format(RestUtil.getString(httpHeaders.getAcceptableLanguages(), "resource_layer_prefix"), layer.getName() ) );
				// The resource is named after the layer id as text, so layer 42 gets resource name
				// "42". updateDataLayer and deleteDataLayer find it again with findResourceByName
				// on the same text, so this format must stay in step with them.
				resource.setResourceName(String.valueOf(layer.getLayerId()));
				// If creating the resource throws, the layer saved above stays in the database,
				// because nothing in this method removes it, and the request ends with 500.
				roMgr.createResource(em, resource);
			} finally {
				if(dm!=null) dm.close();
			}

            // Relative Location under layerService, for example layerService/dataLayer/42. JAX-RS
            // resolves a relative URI given to Response.created against the application's base
            // URI.
            response = Response.created(new URI("layerService/dataLayer/" + layer.getLayerId()));
        } catch(RestException re) {
            // Passed on as it is, so the 409 above keeps its status instead of falling into the
            // Throwable branch and becoming 500.
            throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Update a specific DataLayer. If the layer
     * specified by the id does not exist, a 404 is returned.
     * Path - coop/adminService/dataLayers/{id}
     * Content type - application/json
     * @param layerId
     * @param layerString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}")
    public Response updateDataLayer(@PathParam("id")int layerId, String layerString) {
        final String _method = "updateDataLayer";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}", new Object[] {layerId, layerString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        DataLayer layer = new DataLayer();
        Response.ResponseBuilder response = null;
        try {
        	// Existence is checked before the body is parsed. An unknown id therefore answers 404
        	// even when the body is malformed, and nothing is written.
        	DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
        	//update layer only if layerId exists
        	if( daoImpl.doesLayerExist(layerId) ) {
				JSONObject jsonObject = new JSONObject(layerString);

				// Follows the same field rules as createDataLayer: four required strings, an
				// optional description, and encoding applied only to name and description.
				String layerName = ServiceUtils.encodeDataString(jsonObject.getString("name"));
				String layerType = jsonObject.getString("type");
				String layerSource = jsonObject.getString("source");
				String layerResource = jsonObject.getString("resource");
				String layerDesc = jsonObject.optString("description");
				if( layerDesc != null ) {
					layerDesc = ServiceUtils.encodeDataString(layerDesc);
				}

				// The id comes from the path; any id present in the body is never read.
				layer.setLayerId(layerId);
				layer.setName(layerName);
				layer.setType(layerType);
				layer.setSource(layerSource);
				layer.setResource(layerResource);
				layer.setDescription(layerDesc);

				//update the database
				daoImpl.updateDataLayer(layer);

				//Rename the corresponding resource of this layer, or record one when there is none
				DatabaseManager dm = null;
				// Like the resource block in createDataLayer, dm is the only thing closed in
				// finally, and it is closed even when the lookup or the write throws.
				EntityManager em = null;
				try {
					dm = DatabaseManager.open();
					em = dm.getEntityManager();
					ResourceManager roMgr = new ResourceManager();
					// Searches for the resource by the text form of the id written at creation. A
					// layer that has no such record gets one here, so after a successful update
					// this layer has a resource record.
					List<Resource> resources = roMgr.findResourceByName(em, String.valueOf(layer.getLayerId()));
					// When several resources share the name, only the first match is renamed.
					Resource resource = resources.isEmpty() ? roMgr.getNewResource() : resources.get(0);
					// The display name is rebuilt from the new layer name so that the resource
					// follows renames; renaming a layer to Roads, for example, formats the prefix
					// pattern with Roads.
					resource.setDisplayName( MessageFormat.format(RestUtil.getString(httpHeaders.getAcceptableLanguages(), "resource_layer_prefix"), layer.getName() ) );
					resource.setResourceName(String.valueOf(layer.getLayerId()));
					// The same emptiness test that chose the object also chooses the call:
					// createResource for a new object and updateResource for a loaded one.
					if (resources.isEmpty())
						roMgr.createResource(em, resource);
					else
						roMgr.updateResource(em, resource);
				} finally {
					if(dm!=null) dm.close();
				}

				// Answers 200 with no body; the updated layer is not sent back.
				response = Response.ok();
			} else {
				//layerId does not exist
				throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
        } catch(RestException re) {
        	// Keeps the 404 thrown in the else branch from being turned into 500 by the Throwable
        	// catch.
        	throw re;
        } catch(JSONException jsone) {
        	//JSONException indicates bad data was received
        	throw new RestException(400, jsone.getLocalizedMessage());
        } catch(Throwable t) {
        	//map unknown errors to generic 500 server error
        	logger.exception(this, _method, t);
        	throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Delete a DataLayer.
     * Path - coop/adminService/dataLayers/{id}
     * Content type - application/json
     * @param layerId
     * @return
     */
    @DELETE
    @Path("/dataLayers/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response deleteDataLayer(@PathParam("id") int layerId) {
        final String _method = "deleteDataLayer";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[] {layerId});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        // Stays null unless every delete step below returns normally, because every failure path
        // throws.
        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
            // Child data is deleted before the layer row, in the order below. If any step throws,
            // the remaining steps are skipped, the layer row remains and doesLayerExist still
            // finds it, and the client receives 500.
            if( daoImpl.doesLayerExist(layerId) ) {

                //Delete all attributes associated with this layer
                AttributeFilterDaoImpl filterDao = new AttributeFilterDaoImpl();
                // Both kinds of attribute, filter and information, are removed by layer id before
                // the symbology.
                filterDao.deleteAttributes(layerId);
                AttributeInfoTemplateDaoImpl infoDao = new AttributeInfoTemplateDaoImpl();
                infoDao.deleteAttributes(layerId);

                //Delete the symbology associated with this layer
                SymbologyDao symDao = new SymbologyDaoImpl();
                // Declared through the SymbologyDao interface, as in updateSymbology, while the
                // other DAOs here use their implementation classes.
                symDao.deleteSymbology(layerId);

			    //Delete custom query mappings for this layer
				CustomQueryMappingDaoImpl customQueryMappingDao = new CustomQueryMappingDaoImpl();
				// Removes the custom query mappings that reference this layer id.
				customQueryMappingDao.deleteByLayer(layerId);
				
                //delete resource records for this layer
				DatabaseManager dm = null;
				EntityManager em = null;
				try {
					dm = DatabaseManager.open();
					em = dm.getEntityManager();
					ResourceManager roMgr = new ResourceManager();
					// Deletes every resource whose name is the layer id as text, not only the
					// first one. The null test lets an absent list skip the loop.
					List<Resource> resources = roMgr.findResourceByName(em, String.valueOf(layerId));
					if(resources!=null) {
						for(Resource r : resources) {
							roMgr.deleteResource(em, r);
						}
					}
				} finally {
					if(dm!=null) dm.close();
				}

                //delete corresponding bookmarks for this layer
				com.ibm.iss.asset.coop.jpa.csd.entity.controller.DatabaseManager dm1 = null;
				EntityManager em1 = null;
				try {
					dm1 = com.ibm.iss.asset.coop.jpa.csd.entity.controller.DatabaseManager.open();
					em1 = dm1.getEntityManager();
					BookmarkManager bMgr = new BookmarkManager();
					// Bookmarks are matched by layer id through the second entity manager.
					bMgr.deleteBookmarksByLayerId(em1, layerId);
				} finally {
					// Closes the second manager on its own, so a failure here does not depend on
					// the resource manager above, which is already closed.
					if(dm1!=null) dm1.close();
				}

				//Delete all analysis dimensions associated with this layer
				AnalysisDimensionDaoImpl adDao = new AnalysisDimensionDaoImpl();
				// Analysis dimensions are deleted by fact type id, using the layer id as that key.
				adDao.deleteByFactTypeId(layerId);

                //finally, delete the layer
                DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
                // Runs only after every dependent delete above has returned normally.
                layerDao.deleteDataLayer(layerId);

                // Answers 200 with no body.
                response = Response.ok();
            } else {
                //layerId does not exist
                throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();

    }

    /**
     * Retrieve the symbology for a specified layer.
     * Path - coop/adminService/dataLayers/{id}/symbology
     * @param layerId
     * @return
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/symbology")
    public Response getSymbology(@PathParam("id") int layerId) {
        final String _method = "getSymbology";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}\nSymbology: {1}", new Object[] {layerId});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        // Stays null until the try block finishes, because the catch always throws.
        Response.ResponseBuilder response = null;
        // Stays empty when getSymbologyInformation returns null, so that case answers 200 with no
        // entries rather than 404.
        List <Map<String, String>> items = new ArrayList<Map<String, String>>();
        try {

            SymbologyDaoImpl symblDao = new SymbologyDaoImpl();
            Symbology symbology = symblDao.getSymbologyInformation(layerId);

            if(symbology != null) {
                Map <String, String> tableItems = new HashMap<String, String>();
                tableItems.put("layerId", Integer.toString(symbology.getLayerId()));

                // Turns the stored integer code back into the name that updateSymbology accepts: 1
                // is imagedata, 2 is imageurl and 3 is colors. Any other code is sent as its
                // digits, so 5 becomes "5". This mapping and the one in updateSymbology must be
                // changed together.
                switch(symbology.getType()) {
                    case 1:
                        tableItems.put("type", "imagedata");
                        break;
                    case 2:
                        tableItems.put("type", "imageurl");
                        break;
                    case 3:
                        tableItems.put("type", "colors");
                        break;
                    default:
                        tableItems.put("type", String.valueOf(symbology.getType()));
                        break;
                }

                // Fields from mapSymbology are merged after layerId and type. putAll replaces
                // existing entries, so a key of the same name coming from that map would overwrite
                // them.
                Map <String, String> map = ServiceUtils.mapSymbology(symbology);
                tableItems.putAll(map);
                items.add(tableItems);
            }
            // The list holds one entry at most, since a layer has at most one symbology as fetched
            // here.
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Update symbology for a layer. If the layer does not have a symbology,
     * add symbology and set the response code to 201.
     * Path - coop/adminService/dataLayers/{id}/symbology
     * Content type - application/json
     * @param layerId
     * @param symbologyString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/symbology")
    public Response updateSymbology(@PathParam("id") int layerId, String symbologyString) {
        final String _method = "updateSymbology";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}\nSymbology: {1}", new Object[]{layerId, symbologyString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
            // As in the other write endpoints, the layer must exist before the body is parsed, so
            // an unknown id answers 404 whatever the body holds.
            if( daoImpl.doesLayerExist(layerId) ) {
                JSONObject jsonObject = new JSONObject(symbologyString);

                // Built only from the body, not merged with the stored symbology, so the stored
                // values of fields not read below are not carried over.
                Symbology symbology = new Symbology();
                symbology.setLayerId(layerId);

                // type chooses both the integer code and which keys are read. colors requires
                // linecolor and takes an optional fillcolor, imagedata requires img, and imageurl
                // requires imgsrc. Both image kinds store their text through setData.
                String type = jsonObject.getString("type");
                // equals is case-sensitive, so a value such as "Colors" falls through to the 400
                // branch for an invalid type.
                if("colors".equals(type)) {
                    symbology.setType(3);
                    symbology.setLineColor(jsonObject.getString("linecolor"));
                    symbology.setFillColor(jsonObject.optString("fillcolor"));
                } else if("imagedata".equals(type)) {
                    symbology.setType(1);
                    symbology.setData(jsonObject.getString("img"));
                } else if("imageurl".equals(type)) {
                    symbology.setType(2);
                    symbology.setData(jsonObject.getString("imgsrc"));
                } else {
                    //invalid symbology type
                    throw new RestException(400, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0213E"));
                }

                // This SymbologyDao instance serves both the lookup and the write that follows.
                SymbologyDao symbologyDao = new SymbologyDaoImpl();
                
                // The stored row is read only to choose between update and insert; its contents
                // are not used.
                Symbology db = symbologyDao.getSymbologyInformation(layerId);

                // An existing symbology answers 200, and a first one answers 201 Created with no
                // Location header.
                if(db != null) {
                    symbologyDao.updateSymbology(symbology);
                    response = Response.ok();
                } else {
                    symbologyDao.saveSymbology(symbology);
                    response = Response.status(Response.Status.CREATED);
                }

            } else {
                //layerId does not exist
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	// Passes on both the 400 for an unknown type and the 404 for a missing layer without
        	// change.
        	throw re;
        } catch (JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        return response.build();

    }

    /**
     * Get Filter Attributes.
     * Path - coop/adminService/dataLayers/{id}/filterAttributes
     * Content type - application/json
     * @param layerId
     * @return
     */
    @GET
    @Produces({"application/json"})
    @Path("/dataLayers/{id}/filterAttributes")
    public Response getFilterAttributes(@PathParam("id")int layerId) {
        final String _method = "getFilterAttributes";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[] {layerId});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;

        try {

            DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
            // Existence is tested by loading the layer rather than by calling doesLayerExist; a
            // null result leads to 404.
            DataLayer dataLayer = daoImpl.getDataLayer(layerId);

            if(dataLayer != null) {
                AttributeFilterDaoImpl attributesDao = new AttributeFilterDaoImpl();
                List<FilterAttribute> attributeFilterList = attributesDao.getAttributes(layerId);

                Iterator<FilterAttribute> iterator = attributeFilterList.iterator();

                // Each element holds attributeName, displayName and the enumerated flag.
                // displayName is returned as stored, which for values written by this class is the
                // form after encodeDataString.
                List<JSONObject> items = new ArrayList<JSONObject>();
                while(iterator.hasNext()) {
                    FilterAttribute attribute = iterator.next();

                    String attributeName = attribute.getAttributeName();
                    String displayName = attribute.getDisplayName();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("attributeName", attributeName);
                    jsonObject.put("displayName", displayName);
                    // A boolean value, so JSON gets true or false rather than text.
                    jsonObject.put("enumerated", attribute.isEnumerated());

                    items.add(jsonObject);

                }

                // An empty list from the DAO still answers 200 with no entries.
                response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
            } else {
                //layerId does not exist
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();

    }

    /**
     * Add a Filter Attribute to a DataLayer.
     * Path - coop/adminService/dataLayers/{id}/filterAttributes
     * Content type - application/json
     * @param layerId
     * @param attrString
     * @return
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/filterAttributes")
    public Response addFilterAttribute(@PathParam("id")int layerId, String attrString) {
        final String _method = "addFilterAttribute";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}", new Object[] {layerId, attrString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            // A missing layer answers 404 before the body is parsed.
            if(layerDao.doesLayerExist(layerId)) {
                JSONObject jsonObject = new JSONObject(attrString);

                // attributeName is stored as sent and reused in the Location path, while only
                // displayName is encoded. enumerated is required, and getBoolean throws
                // JSONException, giving 400, when the key is missing.
                String attr = jsonObject.getString("attributeName");
                String alias = ServiceUtils.encodeDataString(jsonObject.getString("displayName"));
                boolean enumerated = jsonObject.getBoolean("enumerated");

                FilterAttribute attribute = new FilterAttribute();
                attribute.setLayerId(layerId);
                attribute.setAttributeName(attr);
                attribute.setDisplayName(alias);
                attribute.setEnumerated(enumerated);

                AttributeFilterDaoImpl attributeDao = new AttributeFilterDaoImpl();
                // Any exception from saveAttribute, whatever its cause, ends in 500, because this
                // method has no separate branch mapping duplicates to 409.
                attributeDao.saveAttribute(attribute);

                // The four-argument URI constructor quotes characters that are not legal in a
                // path. An attribute named pop density for layer 4 gives
                // adminService/dataLayers/4/filterAttributes/pop%20density.
                response = Response.created(new URI(null, null, "adminService/dataLayers/" + layerId + "/filterAttributes/" + attr, null));
            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch(RestException re) {
        	// Lets the 404 from the else branch through with its status unchanged.
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Replace all Attributes for the DataLayer specified.
     * Path - coop/adminService/dataLayers/{id}/filterAttributes
     * Content type - application/json
     * @param layerId
     * @param attrString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/filterAttributes")
    public Response replaceFilterAttributes(@PathParam("id")int layerId, String attrString) {
        final String _method = "replaceFilterAttributes";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}", new Object[] {layerId, attrString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;

        try {
        	DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
            // The layer must exist before anything is parsed or replaced.
            if(daoImpl.doesLayerExist(layerId)) {
                List<FilterAttribute> attributes = new ArrayList<FilterAttribute>();

                // The body must be a JSON array of attribute objects. A JSON object or any other
                // value makes this constructor throw JSONException, and the request ends with 400.
                JSONArray jsonArray = new JSONArray(attrString);
                int n = jsonArray.length();

                // Every element is parsed before the DAO is called, so an error in, say, the third
                // element rejects the whole request with 400 and leaves the stored attributes as
                // they were.
                for(int i=0; i<n; i++) {
                    // getJSONObject throws JSONException when an element is not an object, which
                    // also gives 400.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String attr = jsonObject.getString("attributeName");
                    String alias = ServiceUtils.encodeDataString(jsonObject.getString("displayName"));
                    boolean enumerated = jsonObject.getBoolean("enumerated");

                    FilterAttribute attribute = new FilterAttribute();
                    attribute.setLayerId(layerId);
                    attribute.setAttributeName(attr);
                    attribute.setDisplayName(alias);
                    attribute.setEnumerated(enumerated);

                    attributes.add(attribute);
                }

                AttributeFilterDaoImpl attributeDao = new AttributeFilterDaoImpl();
                // The whole list is handed over as the layer's new set of filter attributes. A
                // body of [] gives an empty list here.
                attributeDao.replaceAttributes(layerId, attributes);

                // Answers 200 with no body; the new set is not sent back.
                response = Response.ok();

            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Update an Attribute for a specified DataLayer.
     * Path - coop/adminService/dataLayers/{id}/filterAttributes/{attributeName}
     * Content type - application/json
     * @param layerId
     * @param attributeName
     * @param attrString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/filterAttributes/{attributeName}")
    public Response updateFilterAttribute(@PathParam("id")int layerId, @PathParam("attributeName")String attributeName, String attrString) {
        final String _method = "updateFilterAttribute";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}, {2}", new Object[] {layerId, attributeName, attrString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            if(layerDao.doesLayerExist(layerId)) {
                JSONObject jsonObject = new JSONObject(attrString);

                // The attribute is identified by the {attributeName} path segment, and an
                // attributeName in the body is not read, so this call cannot rename an attribute.
                String alias = ServiceUtils.encodeDataString(jsonObject.getString("displayName"));
                // Both displayName and enumerated are required here, as they are on creation.
                boolean enumerated = jsonObject.getBoolean("enumerated");

                FilterAttribute attribute = new FilterAttribute();
                attribute.setLayerId(layerId);
                attribute.setAttributeName(attributeName);
                attribute.setDisplayName(alias);
                attribute.setEnumerated(enumerated);

                AttributeFilterDaoImpl attributeDao = new AttributeFilterDaoImpl();
                // The whole record, including the enumerated flag, is sent to the DAO built from
                // path and body.
                attributeDao.updateAttribute(attribute);

                response = Response.ok();
            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Delete an Attribute from a DataLayer.
     * Path - coop/adminService/dataLayers/{id}/filterAttributes/{attributeName}
     * Content type - application/json
     * @param layerId
     * @param attributeName
     * @return
     */
    @DELETE
    @Path("/dataLayers/{id}/filterAttributes/{attributeName}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response deleteFilterAttribute(@PathParam("id")int layerId, @PathParam("attributeName")String attributeName) {
        final String _method = "deleteFilterAttribute";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}, {1}", new Object[] {layerId, attributeName});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            if(layerDao.doesLayerExist(layerId)) {
                AttributeFilterDaoImpl attributeDao = new AttributeFilterDaoImpl();
                // The arguments are passed name first, then layer id.
                attributeDao.deleteAttribute(attributeName, layerId);

                // Answers 200 once the DAO returns; the existence of the attribute itself is not
                // checked here.
                response = Response.ok();
            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Get Information Attributes.
     * Path - coop/adminService/dataLayers/{id}/informationAttributes
     * Content type - application/json
     * @param layerId
     * @return
     */
    @GET
    @Produces({"application/json"})
    @Path("/dataLayers/{id}/informationAttributes")
    public Response getInformationAttributes(@PathParam("id")int layerId) {
        final String _method = "getInformationAttributes";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[] {layerId});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;

        try {

            DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
            // As for filter attributes, the layer is loaded to test that it exists, and null leads
            // to 404.
            DataLayer dataLayer = daoImpl.getDataLayer(layerId);

            if(dataLayer != null) {
                AttributeInfoTemplateDaoImpl attributesDao = new AttributeInfoTemplateDaoImpl();
                List<InfoAttribute> attributeFilterList = attributesDao.getAttributes(layerId);

                Iterator<InfoAttribute> iterator = attributeFilterList.iterator();

                List<JSONObject> items = new ArrayList<JSONObject>();
                while(iterator.hasNext()) {
                    InfoAttribute attribute = iterator.next();

                    String attributeName = attribute.getAttributeName();
                    String displayName = attribute.getDisplayName();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("attributeName", attributeName);
                    jsonObject.put("displayName", displayName);
                    // distribution is the information-attribute flag, in the place where filter
                    // attributes carry enumerated.
                    jsonObject.put("distribution", attribute.isDistribution());

                    items.add(jsonObject);

                }

                // An empty attribute list still answers 200 with no entries.
                response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
            } else {
                //layerId does not exist
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();

    }

    /**
     * Add an Information Attribute to a DataLayer.
     * Path - coop/adminService/dataLayers/{id}/informationAttributes
     * Content type - application/json
     * @param layerId
     * @param attrString
     * @return
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/informationAttributes")
    public Response addInformationAttribute(@PathParam("id")int layerId, String attrString) {
        final String _method = "addInformationAttribute";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}", new Object[] {layerId, attrString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            if(layerDao.doesLayerExist(layerId)) {
                JSONObject jsonObject = new JSONObject(attrString);

                String attr = jsonObject.getString("attributeName");
                String alias = ServiceUtils.encodeDataString(jsonObject.getString("displayName"));
                // distribution is optional here: optBoolean does not throw when the key is absent,
                // unlike enumerated for filter attributes, which is read with getBoolean.
                boolean distribution = jsonObject.optBoolean("distribution");

                InfoAttribute attribute = new InfoAttribute();
                attribute.setLayerId(layerId);
                attribute.setAttributeName(attr);
                attribute.setDisplayName(alias);
                attribute.setDistribution(distribution);

                AttributeInfoTemplateDaoImpl attributeDao = new AttributeInfoTemplateDaoImpl();
                // Any failure in saveAttribute is reported as 500, since there is no duplicate-key
                // branch here.
                attributeDao.saveAttribute(attribute);

                // Built like the filter-attribute Location, with characters quoted in the path,
                // under informationAttributes instead.
                response = Response.created(new URI(null, null, "adminService/dataLayers/" + layerId + "/informationAttributes/" + attr, null));
            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }


    /**
     * Replace all Attributes for the DataLayer specified.
     * Path - coop/adminService/dataLayers/{id}/informationAttributes
     * Content type - application/json
     * @param layerId
     * @param attrString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/informationAttributes")
    public Response replaceInformationAttributes(@PathParam("id")int layerId, String attrString) {
        final String _method = "replaceInformationAttributes";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}", new Object[] {layerId, attrString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;

        try {
        	DataLayerDaoImpl daoImpl = new DataLayerDaoImpl();
            // An unknown layer answers 404 before the array is parsed.
            if(daoImpl.doesLayerExist(layerId)) {
                List<InfoAttribute> attributes = new ArrayList<InfoAttribute>();

                // Must be a JSON array; any other body ends with 400.
                JSONArray jsonArray = new JSONArray(attrString);
                int n = jsonArray.length();

                // All elements are checked before any write, so a bad element anywhere rejects the
                // whole request and the stored set is left unchanged.
                for(int i=0; i<n; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String attr = jsonObject.getString("attributeName");
                    String alias = ServiceUtils.encodeDataString(jsonObject.getString("displayName"));
                    // Left optional, as in addInformationAttribute, so an element without
                    // distribution is still accepted.
                    boolean distribution =jsonObject.optBoolean("distribution");

                    InfoAttribute attribute = new InfoAttribute();
                    attribute.setLayerId(layerId);
                    attribute.setAttributeName(attr);
                    attribute.setDisplayName(alias);
                    attribute.setDistribution(distribution);

                    attributes.add(attribute);
                }

                AttributeInfoTemplateDaoImpl attributeDao = new AttributeInfoTemplateDaoImpl();
                // The parsed list replaces the layer's information attributes as one complete set,
                // possibly an empty one.
                attributeDao.replaceAttributes(layerId, attributes);

                response = Response.ok();

            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Update an Attribute for a specified DataLayer.
     * Path - coop/adminService/dataLayers/{id}/informationAttributes/{attributeName}
     * Content type - application/json
     * @param layerId
     * @param attributeName
     * @param attrString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/dataLayers/{id}/informationAttributes/{attributeName}")
    public Response updateInformationAttributes(@PathParam("id")int layerId, @PathParam("attributeName")String attributeName, String attrString) {
        final String _method = "updateInformationAttributes";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}, {2}", new Object[] {layerId, attributeName, attrString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            if(layerDao.doesLayerExist(layerId)) {
                JSONObject jsonObject = new JSONObject(attrString);

                // The name comes from the path; the body supplies only displayName and the
                // optional distribution flag.
                String alias = ServiceUtils.encodeDataString(jsonObject.getString("displayName"));
                boolean distribution = jsonObject.optBoolean("distribution");

                InfoAttribute attribute = new InfoAttribute();
                attribute.setLayerId(layerId);
                attribute.setAttributeName(attributeName);
                attribute.setDisplayName(alias);
                attribute.setDistribution(distribution);

                AttributeInfoTemplateDaoImpl attributeDao = new AttributeInfoTemplateDaoImpl();
                // Replaces both the display name and the flag of the attribute named in the path.
                attributeDao.updateAttribute(attribute);

                response = Response.ok();
            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Delete an Attribute from a DataLayer.
     * Path - coop/adminService/dataLayers/{id}/informationAttributes/{attributeName}
     * Content type - application/json
     * @param layerId
     * @param attributeName
     * @return
     */
    @DELETE
    @Path("/dataLayers/{id}/informationAttributes/{attributeName}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response deleteInformationAttribute(@PathParam("id")int layerId, @PathParam("attributeName")String attributeName) {
        final String _method = "deleteInformationAttribute";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}, {1}", new Object[] {layerId, attributeName});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
        	DataLayerDaoImpl layerDao = new DataLayerDaoImpl();
            if(layerDao.doesLayerExist(layerId)) {
                AttributeInfoTemplateDaoImpl attributeDao = new AttributeInfoTemplateDaoImpl();
                // The argument order matches the filter-attribute delete: attribute name, then
                // layer id.
                attributeDao.deleteAttribute(attributeName, layerId);

                response = Response.ok();
            } else {
                //layerId specified for the attribute doesn't exist, return 404
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
        } catch (RestException re) {
        	throw re;
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Add a LayerType to the database.
     * Path - coop/adminService/layerTypes
     * Content type - application/json
     * @param typeString
     * @return
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/layerTypes")
    public Response createLayerType(String typeString) {
        final String _method = "createLayerType";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}", new Object[] {typeString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        // Nothing in this try throws a RestException, so there is no separate catch for it here.
        // One thrown inside it in future would reach the Throwable branch and become 500.
        try {
            JSONObject jsonObject = new JSONObject(typeString);
            // name is the only field read; a missing name gives 400. No existence or duplicate
            // check comes before the save.
            String typeName = jsonObject.getString("name");

            LayerType layerType = new LayerType();
            layerType.setTypeName(typeName);

            //add the typeName to the database
            LayerTypeDao dao = new LayerTypeDaoImpl();
            // Saved through the LayerTypeDao interface.
            dao.save(layerType);

            // The new type's id is read back from layerType after the save and put in the Location
            // path, for example adminService/layerTypes/3.
            response = Response.created(new URI("adminService/layerTypes/" + layerType.getTypeId()));

        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Update a LayerType. If the specified typeId does not exist
     * return a 404 response.
     * Path - coop/adminService/layerTypes/{id}
     * Content type - application/json
     * @param typeId
     * @param typeString
     * @return
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/layerTypes/{id}")
    public Response updateLayerType(@PathParam("id") int typeId, String typeString) {
        final String _method = "updateLayerType";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Input : {0}, {1}", new Object[] {typeId, typeString});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {
            // Here the body is parsed before the existence check, so a malformed body answers 400
            // even for an unknown type id. That is the reverse of the order used by the layer
            // endpoints.
            JSONObject jsonObject = new JSONObject(typeString);
            String typeName = jsonObject.getString("name");

            LayerType layerType = new LayerType();
            // The id comes from the path and overrides anything the body could imply.
            layerType.setTypeId(typeId);
            layerType.setTypeName(typeName);

            LayerTypeDao dao = new LayerTypeDaoImpl();

            //if the typeId specified doesn't exist, return a 404.
            if(!dao.doesTypeExist(typeId)) {
            	// Thrown inside the try, this 404 relies on the RestException catch below to keep
            	// its status.
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }

            //update the DB
            dao.update(layerType);
            response = Response.ok();
        } catch (RestException re) {
        	throw re;
        } catch(JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch(Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Delete a LayerType from the database.
     * Path - coop/adminService/layerTypes/{id}
     * Content type - application/json
     * @param typeId
     * @return
     */
    @DELETE
    @Path("/layerTypes/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    public Response deleteLayerType(@PathParam("id") int typeId) {
        final String _method = "deleteLayerType";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[] {typeId});
        }

        //Enforce protected roles
    	if( !security.hasAccess("layers") ){
    		throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0209E"));
    	}

        Response.ResponseBuilder response = null;
        try {

            LayerTypeDao dao = new LayerTypeDaoImpl();
            //if the typeId specified doesn't exist, return a 404.
            if(!dao.doesTypeExist(typeId)) {
            	throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }

            // Runs only after doesTypeExist has confirmed the id, so an unknown id answers 404 and
            // nothing is deleted.
            dao.delete(typeId);
            response = Response.ok();
        } catch (RestException re){
        	throw re;
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }
    
    /**
     * Returns a list of all configurable properties
     * Path - coop/adminService/configProperties
     * @return
     */
    @GET
    @Path("/configProperties")
    @Produces({MediaType.APPLICATION_JSON})
    public Response getAllConfigProperties() {
        final String _method = "getAllConfigProperties";
        logger.traceEntry(this, _method);

        // Response.ResponseBuilder object to enable
        // additional input to be added to the response
        Response.ResponseBuilder response = null;
        // Enforce protected roles
		if (!security.hasAccess("configuration")) {
			// Property endpoints require the configuration role and use a different message key
			// from the layer endpoints.
			throw new RestException(401,
					RestUtil.getMessage( 
							httpHeaders.getAcceptableLanguages(), "CIYAS0208E"));
		}
        // A new EntityManagerFactory for the icoc_model_jpa unit is created on each request. The
        // finally block closes it on both the success path and the failure path.
        EntityManagerFactory emf = null;
        try {
        	
        	emf = Persistence.createEntityManagerFactory("icoc_model_jpa");
        	// The manager is bound to this request's factory, so it must not be used after the
        	// finally block closes the factory.
        	SyspropManager mgr = new SyspropManager(emf);
        	
        	List <Map<String, String>> propertiesList = new ArrayList <Map<String, String>>();
        	
        	// Only properties in the COOP and STAT realms are listed, so properties in other
        	// realms do not appear from this endpoint.
        	String[] realms = {"COOP","STAT"};
        	for( String realm: realms ){
        	
        		// Each realm is queried separately, and the results are added to one list in realm
        		// order: COOP first, then STAT.
        		List<Sysprop> props = mgr.getSyspropById_realm(realm);
        		for( Sysprop p: props ){
        			
        		    Map<String, String> map = new HashMap<String, String>();
        		    // The three key parts come from the composite id; the other fields come from
        		    // the property row.
        		    map.put("realm", p.getId().getRealm());
        		    map.put("subject", p.getId().getSubject());
        		    map.put("name", p.getId().getName());
        		    map.put("type", p.getType());
        		    map.put("description", p.getDescription());
        		    map.put("value", p.getValue());
        		    
        		    propertiesList.add(map);
        		}
        	}
        	
        	// Collections.sort is stable. Properties with the same name in both realms therefore
        	// keep the COOP entry before the STAT one, and properties with the same name within
        	// one realm keep the order the query returned.
        	Collections.sort(propertiesList, new Comparator<Map<String,String>>(){
						@Override
						public int compare(Map<String, String> object1,
								Map<String, String> object2) {
							// Sorts ascending in natural String order, which is case-sensitive.
							// "Zoom" sorts before "alpha" because uppercase letters have lower
							// code points.
							return object1.get("name").compareTo(object2.get("name"));
						}
        	});
        	
            // The list is passed with the label items, the same wrapper the layer listings use.
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", propertiesList));
        	
        } catch (Throwable t) {
            //map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        } finally {
        	// Closing in finally also releases the factory when the query or the sort throws.
        	if( emf != null )
        		emf.close();
        }

        logger.traceExit(this, _method);
        return response.build();
    }
    
    /**
     * Update configuration properties in the database.
     * Path - coop/adminService/configProperties
     * Content type - application/json
     * @param jsonUpdates
     * @return
     */
    @POST
    @Path("/configProperties")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response updateConfigProperties(String jsonUpdates ) {
        final String _method = "updateConfigProperties";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled()) {
            // The whole update body is traced as the message itself, without any placeholders.
            logger.traceFiner(this, _method, jsonUpdates);
        }

        Response.ResponseBuilder response = null;
        // Enforce protected roles
		if (!security.hasAccess("configuration")) {
			throw new RestException(401,
					RestUtil.getMessage( 
							httpHeaders.getAcceptableLanguages(), "CIYAS0208E"));
		}

        // As in getAllConfigProperties, a new factory is made for this request and closed in
        // finally.
        EntityManagerFactory emf = null;
        
        try {
        	
        	emf = Persistence.createEntityManagerFactory("icoc_model_jpa");
        	SyspropManager mgr = new SyspropManager(emf);
        	
        	// The body is an object whose items array holds elements with realm, subject, name and
        	// value. Any missing key raises JSONException, which answers 400.
        	JSONObject items = new JSONObject(jsonUpdates);
        	JSONArray updates = items.getJSONArray("items");
        	
        	List<Sysprop> dbUpdates = new ArrayList<Sysprop>();
        	List<String> errors = new ArrayList<String>();
        	
        	//Perform some validation
        	for( int i=0; i < updates.length(); i++ ){
        		// getJSONObject throws JSONException when an element is not an object, which also
        		// gives 400.
        		JSONObject obj = updates.getJSONObject(i);
        		
        		// realm, subject and name together form the primary key. The row loaded here is
        		// the same object that is later written back.
        		Sysprop sysprop = mgr.findSyspropByPrimaryKey(obj.getString("realm"), obj.getString("subject"), obj.getString("name"));
        		
        		//Check if property exists
        		if( sysprop == null ){
        			// An unknown property does not stop the loop. Its message is collected so that
        			// one response reports every bad item.
        			errors.add(
        					MessageFormat.format(
        							RestUtil.getMessage(
        									httpHeaders.getAcceptableLanguages(), "CIYAS0221E"),
        							obj.getString("name")));
        			// Skips the value check, since there is no row to set the value on.
        			continue;
        		}
        		
        		//Check if value can be converted to appropriate data type
        		sysprop.setValue(obj.getString("value"));
        		// The new value is set on the loaded row first, so that
        		// SyspropCache.convertValueToType checks it against that row. A null result is
        		// recorded as a failed conversion, naming both the property and the rejected
        		// value.
        		if( SyspropCache.convertValueToType(sysprop) == null ){
        			errors.add(
        					MessageFormat.format(
        							RestUtil.getMessage(
        									httpHeaders.getAcceptableLanguages(), "CIYAS0222E"),
        							obj.getString("name"),
        							obj.getString("value")));
        		}
        		
        		// A row that failed conversion is still queued, but the error check below throws
        		// before any update runs, so nothing is written.
        		dbUpdates.add(sysprop);
        	}
        	
        	// Validation is all or nothing: if one item out of ten is bad, the request answers 400
        	// and none of the ten is saved. The messages are joined with newlines, in the order
        	// the items appeared.
        	if( errors.size() != 0 ){
        		throw new RestException( 400, StringUtils.join(errors.toArray(), "\n") ); 
        	}
        	
        	// Updates run one at a time after validation. A failure partway through is reported as
        	// 500, and this method does not undo the updateSysprop calls that already ran in this
        	// loop.
        	for( Sysprop p: dbUpdates ){
        		mgr.updateSysprop(p);
        	}

        	// Answers 200 with no body once every queued property has been updated.
        	response = Response.ok();

        } catch (JSONException jsone) {
            //JSONException indicates bad data was received
            throw new RestException(400, jsone.getLocalizedMessage());
        } catch (RestException re) {
        	// The 400 carrying the joined validation messages passes through here with its text
        	// intact.
        	throw re;
        } catch (Throwable t) {
        	//map unknown errors to generic 500 server error
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        } finally {
        	
        	// Runs after the rethrows in the catch blocks as well, so the factory is closed on
        	// every exit.
        	if( emf != null )
        		emf.close();
        }

        logger.traceExit(this, _method);
        return response.build();
    }

}
