/*
 * Serves a REST resource under /queryService that stores and returns saved map queries for each
 * user. A saved query is split across four stores: the query row itself, one attribute-mapping row
 * per layer filter, one where-condition record that also holds the time ("when") fields, and an
 * optional existing-region filter. saveCustomQuery writes these in that order, keyed by the new
 * query's id. getCustomQuery reads them back and rebuilds the query, whenCondition and
 * whereCondition parts through the three private create helpers, and deleteCustomQuery removes
 * them. Failures become a RestException carrying an HTTP status and a message chosen from the
 * request's acceptable languages.
 */
package com.ibm.coop.service;

import com.ibm.coop.dao.impl.CustomQueryDaoImpl;
import com.ibm.coop.dao.impl.CustomQueryMappingDaoImpl;
import com.ibm.coop.dao.impl.ExistingRegionFilterDaoImpl;
import com.ibm.coop.dao.impl.WhereConditionDaoImpl;
import com.ibm.coop.dto.CustomQuery;
import com.ibm.coop.dto.CustomQueryMapping;
import com.ibm.coop.dto.ExistingRegionFilter;
import com.ibm.coop.dto.WhereCondition;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.rest.RestException;
import com.ibm.iss.asset.coop.rest.RestUtil;

import java.security.Principal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * REST service endpoint for listing, saving, loading and deleting custom
 * queries.
 * 
 */
@Path("/queryService")
public class QueryService {
	
	 public static final String COPYRIGHT = "Coop_1.0\n\n" +
				"Licensed Materials - Property of Northwind Systems\n\n\n" +
				"(C) Copyright Northwind Systems 2013 All Rights Reserved\n\n" +
				"US Government Users Restricted Rights - Use, duplication or\n" +
				"disclosure restricted by GSA ADP Schedule Contract with\n" +
				"Northwind Systems\n\n";
	 
	/** The logger */
	private CoopLogger logger = CoopLogger.singleton();
	
	/**
	 * The JAX-RS runtime injects this for the current request. Its user principal supplies the
	 * user name that owns saved queries and is checked for access.
	 */
	@Context
	private SecurityContext sec;
	
	/**
	 * Also injected per request. Its acceptable languages select the locale of each error message
	 * fetched through RestUtil.getMessage.
	 */
	@Context
	private HttpHeaders httpHeaders;
	
	/**
	 * Get all the custom queries
	 * 
	 * @return the custom queries visible to the user as JSON
	 */
	@GET
	@Path("/customQueries")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getCustomQueries() {
		final String _method = "getCustomQueries";
		logger.traceEntry(this, _method);

		// A missing principal means an unauthenticated call, which is answered with 401 before any
		// DAO is created.
		Principal principal = sec.getUserPrincipal();
		if (principal == null) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0002E"));
		}
		String userId = principal.getName();
		Response.ResponseBuilder response = null;
		
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		try {
			// Retrieve all saved queries
			List<CustomQuery> customQueryList = new CustomQueryDaoImpl().getAllQueries(userId);
			for (Iterator<CustomQuery> iterator = customQueryList.iterator(); iterator.hasNext();) {
				CustomQuery customQuery = iterator.next();
				// Each query becomes a flat map of strings, so the numeric id is sent as text; for
				// example, id 12 becomes "12".
				Map<String, String> tableItems = new HashMap<String, String>();
				tableItems.put("id", Integer.toString(customQuery.getId()));
				tableItems.put("name", customQuery.getQueryName());
				tableItems.put("user", customQuery.getUserName());
				tableItems.put("visibility", customQuery.getVisibility());
				
				items.add(tableItems);
				
			}
			
			// Return the queries as UTF-8 encoded JSON
			response = Response.ok(ServiceUtils.toUTF8JsonString("items", items));
			
		} catch (Throwable t) {
			// Any failure, including DAO errors, is logged in full, and the client receives only
			// the generic 500 message.
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		}
		
		logger.traceExit(this, _method);
		// response is null only when the try block threw, and in that case this line is not
		// reached.
		return response.build();
	}

	/**
	 * Save the Custom Query
	 * 
	 * @return a created response with the location of the saved query
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/customQuery")
	public Response saveCustomQuery(String queryString) {
		final String _method = "saveCustomQuery";
		logger.traceEntry(this, _method);
		
		Principal principal = sec.getUserPrincipal();
		if (principal == null) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0002E"));
		}
		String userId = principal.getName();
		Response.ResponseBuilder response = null;

		try {
			JSONObject jsonObject = new JSONObject(queryString);
			// Get the query id. If this is set, the custom query with that id is replaced
			String queryIdStr = jsonObject.getString("queryId");
			// -1 marks a new query. Any id that parses, including 0, makes the call replace that
			// query.
			int queryId = -1;
			try{
				queryId = Integer.parseInt(queryIdStr);
			} catch (NumberFormatException nfe){
				// Fails with a JSONException for a non-numeric id
				jsonObject.getInt("queryId");
			}

			String queryName = jsonObject.getString("queryName");
			String visibility = jsonObject.getString("visibility");
			JSONObject layerJsonObject = jsonObject.getJSONObject("query");
			JSONObject whenConditionJsonObject = jsonObject.getJSONObject("whenCondition");
			JSONObject whereConditionJsonObject = jsonObject.getJSONObject("whereCondition");
			// Delete the replaced query only once the parts of the new one have been read
			if (queryId != -1){
				// This calls the DELETE endpoint method directly, so its ownership check applies
				// here too. Replacing a query that is missing or owned by someone else throws its
				// 404 RestException, which the catch below rethrows unchanged. The Response it
				// returns is discarded.
				deleteCustomQuery(queryId);
			}
			
			// The replacement never reuses queryId. The related records and the Location header
			// all read customQuery.getId() after the save, so they depend on that save setting the
			// id.
			CustomQuery customQuery = new CustomQuery();
			customQuery.setQueryName(queryName);
			customQuery.setUserName(userId);
			customQuery.setVisibility(visibility);

			// First we need to save the custom query. Others are related records to this
			new CustomQueryDaoImpl().saveCustomQuery(customQuery);

			// Get the data layer ids from the layer json object
			String[] layerIds = JSONObject.getNames(layerJsonObject);
			// This null check covers a "query" object that has no layer keys, in which case no
			// mapping rows are written.
			if (layerIds != null) {
				List<CustomQueryMapping> customQueryMappingList = new ArrayList<CustomQueryMapping>();
				// Each key must be a data layer id written as decimal text. A non-numeric key
				// makes Integer.parseInt throw NumberFormatException, which reaches the generic
				// handler and gives 500, not 400.
				for (int i = 0; i < layerIds.length; i++) {
					// This layer is set up either with or without attribute filters.
					JSONArray jsonArray = layerJsonObject.getJSONArray(layerIds[i]);
					int arrayLength = jsonArray.length();
					// Example: {"7":[{...},{...}],"9":[]} yields two mapping rows for layer 7 and
					// one row for layer 9 with an empty attribute name, operator and value.
					// createQueryFilter relies on that empty name to rebuild "9" as an empty
					// array.
					if (arrayLength != 0) {
						// Attributes are set. Process them for each layer.
						for (int j = 0; j < arrayLength; j++) {
							// The cast expects each array element to be an object. Any other
							// element type throws ClassCastException, which is reported as 500.
							JSONObject attributeObject = (JSONObject) jsonArray.get(j);
							String attributeName = attributeObject.getString("attributeName");
							String operator = attributeObject.getString("operator");
							String attributeValue = attributeObject.getString("attributeValue");
							
							CustomQueryMapping customQueryMapping = new CustomQueryMapping();
							customQueryMapping.setCustomQueryId(customQuery.getId());
							customQueryMapping.setDataLayerId(Integer.parseInt(layerIds[i]));
							customQueryMapping.setAttributeName(attributeName);
							customQueryMapping.setOperator(operator);
							customQueryMapping.setAttributeValue(attributeValue);
							
							customQueryMappingList.add(customQueryMapping);
						}
					} else {
						// Attribute values are not set. Just formulate the data layer id and place in DB
						CustomQueryMapping customQueryMapping = new CustomQueryMapping();
						customQueryMapping.setCustomQueryId(customQuery.getId());
						customQueryMapping.setDataLayerId(Integer.parseInt(layerIds[i]));
						customQueryMapping.setAttributeName("");
						customQueryMapping.setOperator("");
						customQueryMapping.setAttributeValue("");
						
						customQueryMappingList.add(customQueryMapping);
					}
				}
				// Insert the custom query mapping into the database.
				new CustomQueryMappingDaoImpl().saveCustomQueryMapping(customQueryMappingList);
			}

			// Now process the when condition
			WhereCondition whereCondition = new WhereCondition();
			// One where-condition record is saved in every case, even when both the when and where
			// parts are empty. It holds the time fields as well as the location.
			whereCondition.setCustomQueryId(customQuery.getId());
			// optString yields an empty string for an absent key, and trimToEmpty strips
			// surrounding spaces, so " 10:00 " is stored as "10:00". An empty when object leaves
			// all five fields unset.
			if (whenConditionJsonObject.length() > 0) {
				whereCondition.setStartDate(StringUtils.trimToEmpty(whenConditionJsonObject.optString("startDate")));
				whereCondition.setEndDate(StringUtils.trimToEmpty(whenConditionJsonObject.optString("endDate")));
				whereCondition.setStartTime(StringUtils.trimToEmpty(whenConditionJsonObject.optString("startTime")));
				whereCondition.setEndTime(StringUtils.trimToEmpty(whenConditionJsonObject.optString("endTime")));
				whereCondition.setDateType(StringUtils.trimToEmpty(whenConditionJsonObject.optString("dateType")));
			}

			// Now process the where condition. This can be for existing regions, address or map selection
			String locationType = whereConditionJsonObject.getString("locationType");
			// Any value other than the three handled here leaves every location field and the
			// location type unset, yet the where condition is still saved.
			if (locationType.equals("existingRegion")) {
				whereCondition.setLocationType("existingRegion");
				JSONObject conditionJsonObject = whereConditionJsonObject.getJSONObject("condition");

				// Only the area id is kept for an existing region, and it goes to a separate
				// filter record rather than the where condition. getCustomQuery reads it back
				// through getExistingRegionFilter.
				int areaId = conditionJsonObject.getInt("area");
				
				ExistingRegionFilter existingRegionFilter = new ExistingRegionFilter();
				existingRegionFilter.setCustomQueryId(customQuery.getId());
				existingRegionFilter.setAreaId(areaId);
				new ExistingRegionFilterDaoImpl().saveExistingRegionFilter(existingRegionFilter);
			} else if (locationType.equals("address")) {
				JSONObject conditionJsonObject = whereConditionJsonObject.getJSONObject("condition");
				String streetName = conditionJsonObject.getString("streetName");
				String cityName = conditionJsonObject.getString("cityName");
				String state = conditionJsonObject.getString("state");
				String zipCode = conditionJsonObject.getString("zipCode");
				String nearBy = conditionJsonObject.getString("nearBy");
				String value = conditionJsonObject.getString("value");

				whereCondition.setLocationType("address");
				whereCondition.setStreetName(streetName);
				whereCondition.setCityName(cityName);
				whereCondition.setState(state);
				whereCondition.setZipCode(zipCode);
				whereCondition.setNearBy(nearBy);
				whereCondition.setValue(value);
			} else if (locationType.equals("selection")) {
				JSONObject conditionJsonObject = whereConditionJsonObject.getJSONObject("condition");
				String spatialExtent = conditionJsonObject.getString("spatialExtent");
				String nearBy = conditionJsonObject.getString("nearBy");
				String value = conditionJsonObject.getString("value");
				String geometry = conditionJsonObject.getString("geometry");

				whereCondition.setLocationType("selection");
				whereCondition.setSpatialExtent(spatialExtent);
				whereCondition.setNearBy(nearBy);
				whereCondition.setValue(value);
				whereCondition.setGeometry(geometry);
			}
			new WhereConditionDaoImpl().saveWhereCondition(whereCondition);
			// Returns 201 Created with no body and a Location path built from the new id; for
			// example, id 42 gives .../customQuery/42.
			response = Response.status(HttpServletResponse.SC_CREATED).header(HttpHeaders.LOCATION, "/.COOP/rest/queryService/customQuery/" + customQuery.getId());
		}  catch (RestException re) {
			// Rethrowing as is keeps statuses such as the 404 from the replace step, instead of
			// letting the Throwable handler turn them into 500.
			throw re;
		}  catch (SQLException sqle) {
			// A unique-constraint violation returns 409 without logging; any other SQL error is
			// logged and returns 500.
			if (sqle.getErrorCode() == -803) { // UNIQUE CONSTRAINT ERROR
				throw new RestException(HttpServletResponse.SC_CONFLICT, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0202E"));
			}
			logger.exception(this, _method, sqle);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} catch (JSONException jsone) {
			// Missing or mistyped JSON members return 400 with the parser's own message rather
			// than a catalogued one.
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, jsone.getLocalizedMessage());
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		}
		logger.traceExit(this, _method);
		return response.build();
	}
		
	/**
	 * Get the custom query
	 * 
	 * @return everything about the custom query
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/customQuery/{id}")
	public Response getCustomQuery(@PathParam("id") int customQueryId) {
		final String _method = "getCustomQuery";
		logger.traceEntry(this, _method);
		
		if (logger.isFinerTraceEnabled()) {
			logger.traceFiner(this, _method, "QueryId : {0}", new Object[] { customQueryId });
		}

		Principal principal = sec.getUserPrincipal();
		if (principal == null) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0002E"));
		}
		Response.ResponseBuilder response = null;
		try {

			CustomQueryDaoImpl customQueryDaoImpl = new CustomQueryDaoImpl();
			CustomQuery customQuery = customQueryDaoImpl.getCustomQuery(customQueryId);
			// Only the owner's queries and the public ones are visible, as in the list of queries
			if(customQuery == null || (!customQuery.getUserName().equalsIgnoreCase(principal.getName()) && !"public".equals(customQuery.getVisibility()))){
				throw new RestException(HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}
			JSONObject queryJsonObject = new JSONObject();
			queryJsonObject.put("queryName", customQuery.getQueryName());
			queryJsonObject.put("queryId", customQuery.getId());

			// Get the where condition for this query
			WhereConditionDaoImpl whereconditionDaoImpl = new WhereConditionDaoImpl();
			// A query with no where record still gets an answer. A new, empty WhereCondition is
			// used instead, and both the when and where parts are built from its unset getters.
			WhereCondition whereCondition = whereconditionDaoImpl.getWhereCondition(customQueryId);
			if (whereCondition == null)
				whereCondition = new WhereCondition();
			

			//Formulate the When Condition
			JSONObject whenConditionJsonObject = createWhenCondition(whereCondition);
			queryJsonObject.put("whenCondition", whenConditionJsonObject);

			// Now lets construct the where condition
			ExistingRegionFilterDaoImpl existingRegionFilterDaoImpl = new ExistingRegionFilterDaoImpl();
			// This is null when the query was not saved with an existing region, and
			// createWhereCondition allows for that.
			ExistingRegionFilter existingRegionFilter = existingRegionFilterDaoImpl.getExistingRegionFilter(customQueryId);
			
			JSONObject whereConditionJsonObject = createWhereCondition(whereCondition, existingRegionFilter);
			queryJsonObject.put("whereCondition", whereConditionJsonObject);
			
			// Now let us construct the query layers
			CustomQueryMappingDaoImpl customQueryMappingDaoImpl = new CustomQueryMappingDaoImpl();
			// Mapping rows come back flat, one per attribute filter or bare layer, and
			// createQueryFilter regroups them by layer.
			List<CustomQueryMapping> customQueryMappingList = customQueryMappingDaoImpl.getCustomQueryMapping(customQueryId);
			
			JSONObject queryFilterJsonObject = createQueryFilter(customQueryMappingList);
			queryJsonObject.put("query", queryFilterJsonObject);
		
			// Return the query as UTF-8 encoded JSON
			response = Response.ok(queryJsonObject.toString().getBytes("UTF-8"));
		}  catch (RestException re) {
			// REST errors raised above are passed on unchanged
			throw re;
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		}
		logger.traceExit(this, _method);
		return response.build();
	}


	/**
	 * Delete the custom query
	 * 
	 * @return an OK response once the custom query is deleted
	 */
	@DELETE
	@Path("/customQuery/{id}")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response deleteCustomQuery(@PathParam("id") int customQueryId)  {
		final String _method = "deleteCustomQuery";
		logger.traceEntry(this, _method);
		
		if (logger.isFinerTraceEnabled()) {
			logger.traceFiner(this, _method, "QueryId : {0}", new Object[] { customQueryId });
		}

		Response.ResponseBuilder response = null;
		try {
			// Here the principal check sits inside the try, so its 401 passes through the
			// RestException catch unchanged, and the outcome matches the other endpoints.
			Principal principal = sec.getUserPrincipal();
			if (principal == null) {
				throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0002E"));
			}
			String userId = principal.getName();

			CustomQueryDaoImpl customQueryDaoImpl = new CustomQueryDaoImpl();
			CustomQuery customQuery = customQueryDaoImpl.getCustomQuery(customQueryId);
			if(customQuery == null){
				throw new RestException(HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}

			// Only the owner, compared case-insensitively, may delete. Public visibility grants no
			// delete right, and a non-owner gets the same 404 as a missing id.
			if (!customQuery.getUserName().equalsIgnoreCase(userId)) {
				throw new RestException(HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			} 

			// Now delete all records related to this custom query
			new ExistingRegionFilterDaoImpl().deleteExistingRegionFilter(customQueryId);
			new WhereConditionDaoImpl().deleteWhereCondition(customQueryId);
			new CustomQueryMappingDaoImpl().deleteCustomQueryMapping(customQueryId);
			new CustomQueryDaoImpl().deleteCustomQuery(customQueryId);

			response = Response.ok();
		}  catch (RestException re) {
			// REST errors raised above are passed on unchanged
			throw re;
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		}
		logger.traceExit(this, _method);
		return response.build();
	}
	
	/**
	 * Check to see if a query name already exists
	 * @param customQueryName the query name to look up
	 * @return an OK response if the query exists
	 */
	@GET
    @Produces({ MediaType.APPLICATION_JSON })
    @Path("/customQuery/{name}/existence")
    public Response doesCustomQueryExist(@PathParam( "name") String customQueryName) {
        final String _method = "doesCustomQueryExist";
        logger.traceEntry(this, _method);
        if(logger.isFinerTraceEnabled()) {
            logger.traceFiner(this, _method, "Query Name : {0}", new Object[] { customQueryName });
        }
        Response.ResponseBuilder response = null;
        try {
			CustomQueryDaoImpl customQueryDaoImpl = new CustomQueryDaoImpl();
			// The query is looked up by name through the String overload. No principal is read
			// here; only the name is passed to the DAO.
			CustomQuery customQuery = customQueryDaoImpl.getCustomQuery(customQueryName);
			if(customQuery == null){
				throw new RestException(HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));
			}

            // Existence is signalled by status alone: 200 with no body, or 404 when the DAO
            // returns null.
            response = Response.ok();
        } catch (RestException re) {
			// REST errors raised above are passed on unchanged
			throw re;
		} catch (Throwable t) {
            logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }
        logger.traceExit(this, _method);
        return response.build();
    }
    
	/**
	 * Create the when condition from the where condition record.
	 * @param whereCondition from DB
	 * @return everything about the when condition
	 * @throws JSONException
	 */
	private JSONObject createWhenCondition(WhereCondition whereCondition) throws JSONException {
		// The five time fields are copied out of the where-condition record under the same keys
		// that saveCustomQuery reads them from.
		JSONObject whenConditionJsonObject = new JSONObject();
		whenConditionJsonObject.put("startDate", whereCondition.getStartDate());
		whenConditionJsonObject.put("endDate", whereCondition.getEndDate());
		whenConditionJsonObject.put("startTime", whereCondition.getStartTime());
		whenConditionJsonObject.put("endTime", whereCondition.getEndTime());
		whenConditionJsonObject.put("dateType", whereCondition.getDateType());
		return whenConditionJsonObject;
	}

	/**
	 * Create the where condition from the where condition and existing region filter.
	 * @param whereCondition where condition from the database
	 * @param existingRegionFilter existing region filter from the database, may be null
	 * @return everything about the where condition
	 * @throws JSONException
	 */
	private JSONObject createWhereCondition(WhereCondition whereCondition,
			ExistingRegionFilter existingRegionFilter) throws JSONException {
		JSONObject whereConditionJsonObject = new JSONObject();
		String locationType = whereCondition.getLocationType();
		
		whereConditionJsonObject.put("locationType", locationType);
		JSONObject conditionJsonObject = new JSONObject();
		// Only the branch that matches locationType fills "condition". For an unknown or null
		// type, or for existingRegion with no filter record, "condition" is an empty object, but
		// the key is always added.
		if ("existingRegion".equals(locationType)) {
			if (existingRegionFilter != null)
				conditionJsonObject.put("area", existingRegionFilter.getAreaId());
		} else if ("address".equals(locationType)) {
			conditionJsonObject.put("streetName", whereCondition.getStreetName());
			conditionJsonObject.put("cityName", whereCondition.getCityName());
			conditionJsonObject.put("state", whereCondition.getState());
			conditionJsonObject.put("zipCode", whereCondition.getZipCode());
			conditionJsonObject.put("nearBy", whereCondition.getNearBy());
			conditionJsonObject.put("value", whereCondition.getValue());
		} else if ("selection".equals(locationType)) {
			conditionJsonObject.put("spatialExtent", whereCondition.getSpatialExtent());
			conditionJsonObject.put("nearBy", whereCondition.getNearBy());
			conditionJsonObject.put("value", whereCondition.getValue());
			conditionJsonObject.put("geometry", whereCondition.getGeometry());
		}
		whereConditionJsonObject.put("condition", conditionJsonObject);
		return whereConditionJsonObject;
		
	}

	/**
	 * Create the query layers from the query mappings.
	 * @param customQueryMappingList query mapping list from the database
	 * @return everything about the custom query filter
	 * @throws JSONException
	 */
	private JSONObject createQueryFilter(List<CustomQueryMapping> customQueryMappingList) throws JSONException {
		JSONObject queryFilterJsonObject = new  JSONObject();
		
		
		// Rows are grouped by layer id. For example, rows (7,""), (7,"a") and (9,"") give
		// {"7":[{"attributeName":"a",...}],"9":[]}.
		for (Iterator<CustomQueryMapping> customQueryMappingIterator = customQueryMappingList.iterator(); customQueryMappingIterator.hasNext();) {
			CustomQueryMapping customQueryMapping = customQueryMappingIterator.next();
			String layerId = String.valueOf(customQueryMapping.getDataLayerId());
			JSONObject attributeJsonObject = null;
			// An empty attribute name marks a bare-layer row written by saveCustomQuery. Such a
			// row creates the layer key but adds no array element.
			if (customQueryMapping.getAttributeName().length() != 0){
				attributeJsonObject = new JSONObject();
				attributeJsonObject.put("attributeName", customQueryMapping.getAttributeName());
				attributeJsonObject.put("operator", customQueryMapping.getOperator());
				attributeJsonObject.put("attributeValue", customQueryMapping.getAttributeValue());
			}
			
			// getJSONArray returns the array instance already held in the object, so appending to
			// it updates the result directly. The same holds for a new array stored before its
			// first element is added.
			if (queryFilterJsonObject.has(layerId)) {
				JSONArray jsonArray = queryFilterJsonObject.getJSONArray(layerId);
				if (attributeJsonObject != null)
					jsonArray.put(attributeJsonObject);
			} else {
				JSONArray jsonArray = new JSONArray();
				queryFilterJsonObject.put(layerId, jsonArray);
				if (attributeJsonObject != null)
					jsonArray.put(attributeJsonObject);
			}
		}
		return queryFilterJsonObject;
		
	}
	
}
