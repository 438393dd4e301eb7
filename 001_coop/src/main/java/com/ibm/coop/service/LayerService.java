/*
 * Serves read-only JSON REST endpoints under /layerService that list layer types and data layers,
 * return one layer's details and describe a layer's attributes. Each endpoint loads rows through a
 * new DAO instance and copies the needed fields into maps or JSONObjects. These are serialized as
 * UTF-8 bytes inside an ok response. The list endpoints need an authenticated principal, whose
 * name and RestUtil.getGroups() select the allowed layers, while the single-layer endpoints ask
 * the shared Security object about the layer id. Any unexpected Throwable is logged and turned
 * into a 500 RestException, with a message localized from the request's acceptable languages.
 */
package com.ibm.coop.service;

import com.ibm.coop.dao.impl.AttributeFilterDaoImpl;
import com.ibm.coop.dao.impl.AttributeInfoTemplateDaoImpl;
import com.ibm.coop.dao.impl.DataLayerDaoImpl;
import com.ibm.coop.dao.impl.LayerTypeDaoImpl;
import com.ibm.coop.dto.DataLayer;
import com.ibm.coop.dto.FilterAttribute;
import com.ibm.coop.dto.InfoAttribute;
import com.ibm.coop.dto.LayerType;
import com.ibm.coop.utility.EsriUtility;
import com.ibm.coop.utility.Security;
import com.ibm.coop.utility.StatUtility;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.rest.RestException;
import com.ibm.iss.asset.coop.rest.RestUtil;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.json.JSONObject;

@Path("/layerService")
public class LayerService {
    public static final String COPYRIGHT = "Coop_1.0\n\n" +
            "Licensed Materials - Property of Acme\n\n\n" +
            "(C) Copyright Acme Ltd. 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Acme Ltd.\n\n";
    /**
     * One shared logger for tracing and exceptions; each endpoint traces exit only on the success
     * path, because failures leave by throwing a RestException.
     */
    private CoopLogger logger = CoopLogger.singleton();
    /**
     * Injected per request by the JAX-RS runtime; it supplies the calling principal, which the
     * list endpoints require before they query anything.
     */
    @Context
    private SecurityContext sec;
    /**
     * Also injected; its acceptable languages choose the locale of every error message built
     * through RestUtil.getMessage.
     */
    @Context
    private HttpHeaders httpHeaders;
    /**
     * Static, so every resource instance consults the same Security object for the per-layer
     * access checks.
     */
    private static Security security = Security.singleton();

    @GET
    @Path("/layerTypes")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllLayerTypes() {
        final String _method = "getAllLayerTypes";
        logger.traceEntry(this, _method);
        ResponseBuilder response = null;
        // Each type becomes a two-entry map with its numeric id rendered as a string, e.g. type 3
        // named Roads gives {id="3", name="Roads"}; an empty DAO result gives an empty items list.
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        try {
            List<LayerType> layerTypeList = new LayerTypeDaoImpl().getAllLayerTypes();
            Iterator<LayerType> iterator = layerTypeList.iterator();
            while (iterator.hasNext()) {
                LayerType layerType = iterator.next();
                Map<String, String> tableItems = new HashMap<String, String>();
                tableItems.put("id", Integer.toString(layerType.getTypeId()));
                tableItems.put("name", layerType.getTypeName());
                items.add(tableItems);
            }
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    @GET
    @Path("/dataLayers")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllDataLayers() {
        // Both public listing routes share one implementation and differ only in whether the
        // symbology image data is swapped for a servlet URL.
        return getAllDataLayers(false);
    }

    @GET
    @Path("/dataLayersnoimage")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllDataLayersNoImage() {
        return getAllDataLayers(true);
    }

    private Response getAllDataLayers(boolean getImageURL) {
        final String _method = "getAllDataLayers";
        logger.traceEntry(this, _method);
        // The principal check sits outside the try block, so its 401 is not caught by the
        // Throwable handler below and rewritten as a 500.
        Principal principal = sec.getUserPrincipal();
        if (principal == null) {
            throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0201E"));
        }
        String userId = principal.getName();
        ResponseBuilder response = null;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        try {
            // Layers are filtered by the user name plus the caller's groups from RestUtil, so two
            // users can receive different lists from the same request.
            List<DataLayer> dataLayerList = new DataLayerDaoImpl().getAllowedDataLayers(userId, RestUtil.getGroups());
            Iterator<DataLayer> iterator = dataLayerList.iterator();
            while (iterator.hasNext()) {
                DataLayer dataLayer = iterator.next();
                Map<String, Object> tableItems = new HashMap<String, Object>();
                tableItems.put("id", Integer.toString(dataLayer.getLayerId()));
                tableItems.put("name", dataLayer.getName());
                tableItems.put("type", dataLayer.getType());
                tableItems.put("source", dataLayer.getSource());
                tableItems.put("resource", dataLayer.getResource());
                if (getImageURL) {
                    // Cache the image data and replace it with a servlet URL that serves it
                    LayerImageSingleton.getSingleton().addImage(Integer.toString(dataLayer.getLayerId()),dataLayer.getSymbology().getData());
                    // The layer id serves as both the cache key and the layerid query parameter,
                    // e.g. layer 12 is cached under "12" and requested with layerid=12.
                    dataLayer.getSymbology().setData("/.COOP/CoopServicesServlet?rqstType=layerimage&layerid=" + Integer.toString(dataLayer.getLayerId()));
                }
                tableItems.put("symbology", ServiceUtils.mapSymbology(dataLayer.getSymbology()));
                // One attribute-template query runs per layer, so listing N layers makes N extra
                // DAO calls; index 0 holds template names and index 1 distribution names.
                String[] attributeArray = getAllAttributeTemplate(dataLayer.getLayerId());
                tableItems.put("templateAttributes", attributeArray[0]);
                tableItems.put("distributionAttributes", attributeArray[1]);
                tableItems.put("dateRange", dataLayer.getDateRange());

                items.add(tableItems);
            }
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/dataLayers/{type}")
    public Response getDataLayers(@PathParam("type") String layerType) {
        final String _method = "getDataLayers";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled())
            logger.traceFiner(this, _method, "Layer Type : {0}", new Object[]{layerType});

        Principal principal = sec.getUserPrincipal();
        if (principal == null) {
            throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0201E"));
        }
        String userId = principal.getName();
        ResponseBuilder response = null;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        try {
            // Uses the same per-user, per-group filtering as the full listing, narrowed to the
            // path's type value; entries built here carry no resource field and keep the stored
            // symbology data unchanged.
            List<DataLayer> dataLayerList = new DataLayerDaoImpl().getAllowedDataLayersByType(layerType, userId, RestUtil.getGroups());
            Iterator<DataLayer> iterator = dataLayerList.iterator();
            while (iterator.hasNext()) {
                DataLayer dataLayer = iterator.next();
                Map<String, Object> tableItems = new HashMap<String, Object>();
                tableItems.put("id", Integer.toString(dataLayer.getLayerId()));
                tableItems.put("name", dataLayer.getName());
                tableItems.put("type", dataLayer.getType());
                tableItems.put("source", dataLayer.getSource());
				tableItems.put("symbology", ServiceUtils.mapSymbology(dataLayer.getSymbology()));
				String[] attributeArray = getAllAttributeTemplate(dataLayer.getLayerId());
				tableItems.put("templateAttributes", attributeArray[0]);
				tableItems.put("distributionAttributes", attributeArray[1]);
				tableItems.put("dateRange", dataLayer.getDateRange());
				items.add(tableItems);
			}
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/dataLayer/{id}")
    public Response getDataLayer(@PathParam("id") int layerId) {
        final String _method = "getDataLayerById";
        ResponseBuilder response = null;
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled())
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[]{Integer.valueOf(layerId)});

        try {
            DataLayer dataLayer = new DataLayerDaoImpl().getDataLayer(layerId);
            // An unknown id yields 404 before any access check runs, whatever grants the caller
            // holds.
            if (dataLayer == null) {
                throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
            // Layer administrators read every layer, other callers those granted to them
            if (!security.hasAccess(String.valueOf(dataLayer.getLayerId())) && !security.hasAccess("layers")){
                throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0258E"));
            }
            // This single-layer view adds the description and keeps the id numeric, whereas the
            // list endpoints send ids as strings.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", dataLayer.getLayerId());
            jsonObject.put("name", dataLayer.getName());
            jsonObject.put("source", dataLayer.getSource());
            jsonObject.put("type", dataLayer.getType());
            jsonObject.put("resource", dataLayer.getResource());
            jsonObject.put("description", dataLayer.getDescription());
            // The object is serialized here directly rather than through ServiceUtils, so the body
            // is a bare object with no items wrapper.
            response = Response.ok(jsonObject.toString().getBytes("UTF-8"));
        } catch (RestException re) {
        	throw re;
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    @GET
    @Produces (MediaType.APPLICATION_JSON)
    @Path("/dataLayer/{id}/availableAttributes")
    public Response getAvailableAttributes (@PathParam("id") int layerId){
        final String _method = "getAvailableAttributes";

        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled())
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[]{Integer.valueOf(layerId)});

       ResponseBuilder response = null;
        try {
            DataLayer dataLayer = new DataLayerDaoImpl().getDataLayer(layerId);
            if (dataLayer == null) {
                throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
            // Access here depends only on hasAccess for the layer id as a string, e.g. "7" for
            // layer 7.
            if (!security.hasAccess(String.valueOf(dataLayer.getLayerId()))){
                throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0258E"));
            }

            List<String> attributeList = null;
            // equals is called on the source itself, so a null source raises a
            // NullPointerException, which the Throwable handler reports as 500.
            if (dataLayer.getSource().equals("esri")) {
                // A fixed suffix is appended to the resource, so resource R becomes R/0?f=pjson;
                // every other source reads its attributes through StatUtility using the request
                // headers.
                attributeList= EsriUtility.getAttributes(dataLayer.getResource()+ "/0?f=pjson");
            }
            else{
                attributeList = StatUtility.getAttributes(httpHeaders, dataLayer.getResource());
            }

            response = Response.ok(generateJsonFromAttributes(attributeList));

        } catch (RestException re) {
            throw re;
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();

    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/dataLayer/{id}/attributes")
    public Response getAllAttributeFilter(@PathParam("id") int layerId) {
        final String _method = "getAllAttributeFilter";
        logger.traceEntry(this, _method);
        if (logger.isFinerTraceEnabled())
            logger.traceFiner(this, _method, "LayerId : {0}", new Object[]{Integer.valueOf(layerId)});
        ResponseBuilder response = null;
        try {
            DataLayer dataLayer = new DataLayerDaoImpl().getDataLayer(layerId);
            if (dataLayer == null) {
                throw new RestException(404, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
            }
            if (!security.hasAccess(String.valueOf(dataLayer.getLayerId()))){
                throw new RestException(401, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0258E"));
            }
            // The filter attributes are the ones configured for this layer; only enumerated ones
            // have their value lists filled, and all others send an empty values array.
            List<FilterAttribute> attributeFilterList = new AttributeFilterDaoImpl().getAttributes(layerId);
            Iterator<FilterAttribute> iterator = attributeFilterList.iterator();
            List<JSONObject> items = new ArrayList<JSONObject>();
            while (iterator.hasNext()) {
                FilterAttribute attribute = iterator.next();
                String attributeName = attribute.getAttributeName();
                String displayName = attribute.getDisplayName();
                List<String> valuesJsonArray = new ArrayList<String>();
                if (attribute.isEnumerated()) {
                    Set<String> valueSet = null;
                    // Enumerated values are fetched from the layer's backing resource, through
                    // EsriUtility for this source and otherwise through a second
                    // AttributeFilterDaoImpl query against the resource.
                    if (dataLayer.getSource().equals("esri"))
                        valueSet = EsriUtility.getValues(dataLayer.getResource(), "OBJECTID+is+not+null", attributeName, false);
                    else
                        valueSet = new AttributeFilterDaoImpl().getAttributeValues(dataLayer.getResource(), attributeName);
                    // Values are copied in the set's iteration order, so their order in the JSON
                    // follows whatever Set implementation the lookup returns.
                    Iterator<String> valueSetIterator = valueSet.iterator();
                    while (valueSetIterator.hasNext())
                        valuesJsonArray.add(valueSetIterator.next());
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("attributeName", attributeName);
                jsonObject.put("displayName", displayName);
                jsonObject.put("enumerated", attribute.isEnumerated());
                jsonObject.put("values", valuesJsonArray);
                items.add(jsonObject);
            }
            response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
        } catch (RestException re) {
            throw re;
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }

    /**
     * Builds two comma-separated strings from the layer's info-template attributes: every
     * attribute name, and the display names of distribution attributes only. E.g. A (display
     * Alpha, distribution) and B (display Beta) give ["A,B", "Alpha"], and no attributes give two
     * empty strings. Exceptions propagate to the calling endpoint, which reports them as 500.
     */
    private String[] getAllAttributeTemplate(int layerId) throws Exception {
        StringBuilder templateAttributeString = new StringBuilder(200);
        StringBuilder distributionAttributeString = new StringBuilder(200);
        List<InfoAttribute> attributeList = new AttributeInfoTemplateDaoImpl().getAttributes(layerId);
        Iterator<InfoAttribute> iterator = attributeList.iterator();
        while (iterator.hasNext()) {
            InfoAttribute attribute = iterator.next();
            String attributeName = attribute.getAttributeName();
            // Checking whether anything has been appended yet places commas only between entries,
            // never leading or trailing.
            if (templateAttributeString.length() != 0)
                templateAttributeString.append(',');
            templateAttributeString.append(attributeName);
            // The variable is reused and from here holds the display name, which is what the
            // distribution list records.
            attributeName = attribute.getDisplayName();
            if (attribute.isDistribution()) {
                if (distributionAttributeString.length() != 0)
                    distributionAttributeString.append(',');
                distributionAttributeString.append(attributeName);
            }
        }
        return new String[] {templateAttributeString.toString(), distributionAttributeString.toString()};
    }

    /**
     * Wraps each attribute in a map whose name and abbreviation hold the same value, e.g. ["POP"]
     * becomes attributes: [{name: POP, abbreviation: POP}]; an empty list gives an empty
     * attributes array.
     */
    private byte[] generateJsonFromAttributes(List<String> attributesList) throws Exception {
        List<Map<String, String>> attributes = new ArrayList<Map<String, String>>();
        Iterator<String> iterator = attributesList.iterator();
        while (iterator.hasNext()) {
            String attribute = iterator.next();
            Map<String, String> tableItems = new HashMap<String, String>();
            tableItems.put("name", attribute);
            tableItems.put("abbreviation", attribute);
            attributes.add(tableItems);
        }
        return ServiceUtils.toUTF8JsonString("attributes", attributes);
    }
}
