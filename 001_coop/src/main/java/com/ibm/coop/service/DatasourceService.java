/*
 * Exposes REST endpoints that let a user with the import permission read a remote table's columns
 * over JDBC, and create, list, update and delete data auto update schema records, each tied to a
 * map data layer. Creating a definition saves the layer and its symbology, filter and info
 * attributes through the DAO classes. It then writes the schema row through one JPA database
 * manager, and finally a resource and its access entries through a second database manager. If a
 * step after the layer row is saved fails, deleteLayerQuietly removes the layer's rows, but a
 * failure while registering the resource is only logged. Listing returns either a short form or a
 * full export whose JSON shape comes from the nested Jackson serializers, while creation reads
 * Symbology and ResourceAccessPK through the nested deserializers.
 */
package com.ibm.coop.service;

import com.ibm.coop.dao.DataLayerDao;
import com.ibm.coop.dao.impl.AnalysisDimensionDaoImpl;
import com.ibm.coop.dao.impl.AttributeFilterDaoImpl;
import com.ibm.coop.dao.impl.AttributeInfoTemplateDaoImpl;
import com.ibm.coop.dao.impl.DataLayerDaoImpl;
import com.ibm.coop.dao.impl.SymbologyDaoImpl;
import com.ibm.coop.dto.DataLayer;
import com.ibm.coop.dto.DataLayerExt;
import com.ibm.coop.dto.DataSource;
import com.ibm.coop.dto.DataSourceDefinition;
import com.ibm.coop.dto.FilterAttribute;
import com.ibm.coop.dto.InfoAttribute;
import com.ibm.coop.dto.Symbology;
import com.ibm.coop.utility.ParameterConfig;
import com.ibm.coop.utility.Security;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.DataAutoUpdateSchema;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.DataAutoUpdateSchemaManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.DatabaseManager;
import com.ibm.iss.asset.coop.rest.RestException;
import com.ibm.iss.asset.coop.rest.RestUtil;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.map.deser.StdDeserializer;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.map.ser.CustomSerializerFactory;

/**
 * Every endpoint follows the same shape: trace entry, a permission check that throws 401, work
 * inside an outer try that rethrows RestException unchanged and turns any other Throwable into a
 * 500 with CIYAS0200E, then trace exit.
 */
@Path("/datasourceService")
public class DatasourceService {

    public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	// Column data types that are reported by getTableData
	private static final Set<String> ALLOWED_TYPES = new TreeSet<String>();
	
	/**
	 * Shared logger singleton used by every method here for trace entry, exit and exception
	 * records.
	 */
	private CoopLogger logger = CoopLogger.singleton();
	
	static {
		// Names are matched exactly against the upper-cased TYPE_NAME reported by JDBC metadata,
		// so a type reported under any other spelling, such as VARCHAR2 or LONG VARCHAR, is left
		// out of the column list.
		ALLOWED_TYPES.add("VARCHAR");
		ALLOWED_TYPES.add("CLOB");
		ALLOWED_TYPES.add("DATETIME");
		ALLOWED_TYPES.add("TIMESTAMP");
		ALLOWED_TYPES.add("INT");
		ALLOWED_TYPES.add("BIT");
		ALLOWED_TYPES.add("INTEGER");
		ALLOWED_TYPES.add("DECIMAL");
		ALLOWED_TYPES.add("BIGINT");
		ALLOWED_TYPES.add("NUMERIC");
		ALLOWED_TYPES.add("NCHAR");
		ALLOWED_TYPES.add("NVARCHAR");
		ALLOWED_TYPES.add("SMALLINT");
		ALLOWED_TYPES.add("TIME");
		ALLOWED_TYPES.add("DATE");
		ALLOWED_TYPES.add("DECFLOAT");
		ALLOWED_TYPES.add("REAL");
		ALLOWED_TYPES.add("DOUBLE");
		ALLOWED_TYPES.add("CHAR");
		ALLOWED_TYPES.add("FLOAT");
	}

    /**
     * Reads one access entry such as {"group":"ops"} into a key with type G and identity ops,
     * while {"user":"admin"} gives type U; the resource id stays unset until createDataSources
     * fills it in.
     */
    static class ResourceAccessPKDeserializer extends StdDeserializer<ResourceAccessPK> {

        @SuppressWarnings("unused")
        public ResourceAccessPKDeserializer()
        {
            super(ResourceAccessPK.class);
        }

        
        /**
         * This method de-serializes from JSON to Java object
         */
        public ResourceAccessPK deserialize(JsonParser parser, DeserializationContext ctx) throws IOException, JsonProcessingException
        {
            /*
             * JSON: {"user" : "admin" }
             */


            if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                // Jackson leaves the parser on the first token of the value when it calls a custom
                // deserializer, so any token other than an opening brace means the value is not an
                // object.
                throw new IOException("invalid start marker");
            }

            
            ResourceAccessPK pk = new ResourceAccessPK();

            // loop until token equal to "}"
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                // Each pass reads a field name and then moves to its value; the identity is taken
                // from every field's value, so with several fields the last one wins, and an
                // unknown field replaces the identity without changing the type.
                String fieldname = parser.getCurrentName();
                parser.nextToken();
                if ("user".equals(fieldname)) {
                    pk.setType("U");
                } else if ("group".equals(fieldname)) {
                    pk.setType("G");
                }
                pk.setIdentity(parser.getText());
            }

            return pk;
        }
    }
      
    
    /**
     * Writes only the name, display name and enumerated flag, leaving out the layer id that
     * createLayer sets, so exported attributes carry no link to the layer they came from.
     */
    static class FilterAttributeSerializer extends JsonSerializer<FilterAttribute> {

        @SuppressWarnings("unused")
        public FilterAttributeSerializer()
        {
        }
        
        public void serialize(FilterAttribute a, JsonGenerator gen, SerializerProvider sp) throws IOException, JsonProcessingException {
            gen.writeStartObject();
            gen.writeStringField("attributeName", a.getAttributeName());
            gen.writeObjectField("displayName", a.getDisplayName());
            gen.writeBooleanField("enumerated", a.isEnumerated());
            gen.writeEndObject();
        }

    }
    
    /**
     * Same shape as the filter serializer, with the distribution flag instead of enumerated and no
     * layer id.
     */
    static class InfoAttributeSerializer extends JsonSerializer<InfoAttribute> {

        @SuppressWarnings("unused")
        public InfoAttributeSerializer()
        {
        }
        
        public void serialize(InfoAttribute a, JsonGenerator gen, SerializerProvider sp) throws IOException, JsonProcessingException
        {
            gen.writeStartObject();
            gen.writeStringField("attributeName", a.getAttributeName());
            gen.writeObjectField("displayName", a.getDisplayName());
            gen.writeBooleanField("distribution", a.isDistribution());
            gen.writeEndObject();
        }

    }

    /**
     * Maps the type names colors, imagedata and imageurl to the numbers 3, 1 and 2, which
     * SymbologySerializer maps back; an unrecognized type string leaves the type as the new object
     * had it.
     */
    static class SymbologyDeserializer extends StdDeserializer<Symbology> {

        @SuppressWarnings("unused")
        public SymbologyDeserializer()
        {
            super(Symbology.class);
        }
        
        /**
         * This method de-serializes from JSON to Java object
         */
        public Symbology deserialize(JsonParser parser, DeserializationContext ctx) throws IOException, JsonProcessingException {
            /*
             * JSON: 
             * {
             *   "type" : "colors",
             *   "linecolor" : "#000000",
             *   "fillcolor" : "#ffffff"
             * }
             * 
             * or 
             * 
             * {
             *   "type" : "imagedata",
             *   "img" : "<data>"
             * }
             * 
             * or 
             * 
             * {
             *   "type" : "imageurl",
             *   "imgsrc" : "<url>"
             * }
             * 
             */


            if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
                throw new IOException("invalid start marker");
            }

            
            Symbology sym = new Symbology();

            // loop until token equal to "}"
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = parser.getCurrentName();
                parser.nextToken();
                // Both image forms keep their payload in the same data field, and the type decides
                // whether that payload is read as inline image data or as a URL.
                if ("img".equals(fieldname) || "imgsrc".equals(fieldname)) {
                    sym.setData(parser.getText());
                } else if ("type".equals(fieldname)) {
                    String s = parser.getText();
                    if ("colors".equals(s)) {
                        sym.setType(3);
                    } else if ("imagedata".equals(s)) {
                        sym.setType(1);
                    } else if ("imageurl".equals(s)) {
                        sym.setType(2);
                    }
                } else if ("linecolor".equals(fieldname)) {
                    sym.setLineColor(parser.getText());
                } else if ("fillcolor".equals(fieldname)) {
                    sym.setFillColor(parser.getText());
                }
            }

            return sym;
        }
    }

    static class SymbologySerializer extends JsonSerializer<Symbology> {

        @SuppressWarnings("unused")
        public SymbologySerializer()
        {
        }
        
        public void serialize(Symbology s, JsonGenerator gen, SerializerProvider sp) throws IOException, JsonProcessingException
        {
            gen.writeStartObject();

            // A type other than 1, 2 or 3 matches no case, so the symbology is written as an empty
            // object {}.
            switch(s.getType())
            {
                case 3:
                    gen.writeStringField("type", "colors");
                    gen.writeStringField("linecolor", s.getLineColor());
                    gen.writeStringField("fillcolor", s.getFillColor());
                    break;
                case 1:
                    gen.writeStringField("type", "imagedata");
                    gen.writeStringField("img", s.getData());
                    break;
                case 2:
                    gen.writeStringField("type", "imageurl");
                    gen.writeStringField("imgsrc", s.getData());
                    break;
            }


            gen.writeEndObject();
        }

    }
    
    /**
     * Writes destTable, layer and source but no id, which are the three parts createDataSources
     * reads, so an export can be posted back to create the same definitions.
     */
    static class DataSourceDefinitionSerializer extends JsonSerializer<DataSourceDefinition> {

        @SuppressWarnings("unused")
        public DataSourceDefinitionSerializer()
        {
        }
        
        public void serialize(DataSourceDefinition dsd, JsonGenerator gen, SerializerProvider sp) throws IOException, JsonProcessingException
        {
            gen.writeStartObject();
            gen.writeStringField("destTable", dsd.getDestTable());
            gen.writeObjectField("layer", dsd.getLayer());
            gen.writeObjectField("source", dsd.getSource());
            gen.writeEndObject();
        }

    }
    
    static class DataLayerExtSerializer extends JsonSerializer<DataLayerExt> {

        @SuppressWarnings("unused")
        public DataLayerExtSerializer()
        {
        }
        
        /**
         * Omits the layer id and resource; since this serializer writes each field itself, the
         * NON_NULL setting in getDataSources does not drop null fields here and they appear as
         * JSON null.
         */
        public void serialize(DataLayerExt dl, JsonGenerator gen, SerializerProvider sp) throws IOException, JsonProcessingException
        {
            gen.writeStartObject();
            gen.writeStringField("name", dl.getName());
            gen.writeStringField("description", dl.getDescription());
            gen.writeBooleanField("dimension", dl.isDimension());
            gen.writeStringField("source", dl.getSource());
            gen.writeStringField("type", dl.getType());
            gen.writeObjectField("symbology", dl.getSymbology());
            gen.writeObjectField("attributes", dl.getAttributes());
            gen.writeEndObject();
        }

    }
    
    /**
 	This method can be used to query the database for the required
	 remote table schema so that the caller knows what to populate in each of the
	 necessary columns.
	 <p>
	 Input:
	 <pre>
	 {
  		"table" : {xxx}
  		"url": "jdbc:tbd...",
	 	"userid": "user",
	 	"password": "password"
	 }
	 </pre>
	 Return:
	 <pre>
	 {
	    "columns:"
	    [
        	{
			    "name": "name",
			    "type": "type",
			    "size": "11",
			    "source": true/false
			}, ...
	    ],
	    "primaryKeys": [list of names],
	    "primaryKeyTypes": [list of types]
	 }
	 </pre>
	 */
	@POST
	@Path("/tableData")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTableData(String jsonString) {
		final String _method = "getTableData";
		logger.traceEntry(this, _method);

		// Reading a remote schema needs the same import permission as creating data sources.
		if (!security.hasAccess("import")) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0223E"));
		}

		ResponseBuilder response = null;

		String table;
		String url;
		String userid;
		String password;

		try {
			// All four keys are required; a missing key or malformed JSON becomes a 400 that
			// carries the parser's message.
			JSONObject json = new JSONObject(jsonString);
			table = json.getString("table");
			url = json.getString("url");
			userid = json.getString("userid");
			password = json.getString("password");
		} catch (JSONException jsone) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, jsone.getLocalizedMessage());
		}

		try {
			// Only the two recognized URL prefixes load a driver class by name so that
			// DriverManager can find it; any other URL is rejected with 400 before any connection
			// is tried.
			if (url.startsWith("jdbc:db2")) {
				Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance();
			} else if (url.startsWith("jdbc:sqlserver")) {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			} else {
				logger.trace(this, _method, "The url {0}is not a recognized as a particular database driver", new Object[]{url});
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0224E"), ServiceUtils.encodeDataString(url)));
			}
		} catch (RestException re) {
			// The unrecognized-URL error thrown above must pass through as it is; without this
			// clause the Throwable handler below would catch it and log a stack trace for it.
			throw re;
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0224E"), ServiceUtils.encodeDataString(url)));
		}

		Connection conn = null;
		try {
			// A failed login or an unreachable host becomes a 400 naming the URL, which is passed
			// through encodeDataString before it goes into the message.
			conn = DriverManager.getConnection(url, userid, password);
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0225E"), ServiceUtils.encodeDataString(url)));
		}
		try {
			// INPUT table name may arrive in the following ways:
			//   fully qualified: "schema"."table"
			//   schema.table
			//   just the table (with no schema)
			
			DatabaseMetaData dmd = conn.getMetaData();
			JSONObject jsonMap = new JSONObject();
			
			// getTable returns schema.table in the spelling the database reports, so the later
			// metadata calls use the exact case; input traffic that finds nothing may resolve to
			// COOP.TRAFFIC on the second, upper-cased attempt.
			String foundTableName = getTable(dmd, table);
			if (foundTableName == null) {
				// Try with the table name upper-cased
				foundTableName = getTable(dmd, table.toUpperCase());
			}

			// Neither spelling matched, so the request fails with 400; a name that matches more
			// than one table has already failed inside getTable.
			if (foundTableName == null) {
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0227E"), ServiceUtils.encodeDataString(table)));
			}

			// Splitting the resolved name gives a concrete schema and table, for example
			// COOP.TRAFFIC gives [COOP, TRAFFIC].
			String[] comps = safeSplit(foundTableName);
			
			ResultSet rs = null;
			try {
				// The % column pattern asks for every column of the resolved table.
				rs = dmd.getColumns(null, comps[0], comps[1], "%");
				List<JSONObject> columns = new ArrayList<JSONObject>();

				while (rs.next()) {
					// Types are upper-cased before they are compared with ALLOWED_TYPES; types
					// whose name starts with the quoted schema prefix tested below are also kept.
					String type = rs.getString("TYPE_NAME");
					type = type.toUpperCase();

					// Add to the list of columns but only if it's a supported type
					if (ALLOWED_TYPES.contains(type) || type.startsWith("\"DB2GSE\"")) {
						JSONObject column = new JSONObject();
						column.put("name", rs.getString("COLUMN_NAME").toUpperCase());
						column.put("type", type);
						// The size joins COLUMN_SIZE and DECIMAL_DIGITS when the digits are
						// non-zero, so a DECIMAL of size 10 with 2 digits gives "10,2", while null
						// or "0" digits leave "10".
						String size = rs.getString("COLUMN_SIZE");
						String dd = rs.getString("DECIMAL_DIGITS");
						if (dd != null && !"0".equals(dd))
							size += ',' + dd;
						column.put("size", size);
						// source true marks a column that exists in the remote table, unlike the
						// two generated columns added after the loop.
						column.put("source", true);
						columns.add(column);					
					}
				}
				
				// Add in the definition of the required start day of week and duration columns
				JSONObject column = new JSONObject();
				// These two columns are always appended with source false, even when the remote
				// table has no column of an allowed type.
				column.put("name", "STARTDAYOFWEEK");
				column.put("type", "SMALLINT");
				column.put("size", "5");
				column.put("source", false);
				columns.add(column);
				
				JSONObject column1 = new JSONObject();
				column1.put("name", "DURATION");
				column1.put("type", "INTEGER");
				column1.put("size", "10");
				column1.put("source", false);
				columns.add(column1);
				
				jsonMap.put("columns", columns);
			} finally {
				close(rs);
			}
			
			ResultSet rs1 = null;
			try {
				// Primary keys are read for the same resolved schema and table as the columns.
				rs1 = dmd.getPrimaryKeys(null, comps[0], comps[1]);
				
				List<String> primaryKeys = new ArrayList<String>();
				List<String> primaryKeyTypes = new ArrayList<String>();

				// For each primary key, add the name of the primary key and look through the list of all columns that we found
				// in order to determine the type, just to make sure we're consistent
				JSONArray columns = jsonMap.getJSONArray("columns");
				while (rs1.next()) {
					String column = rs1.getString("COLUMN_NAME");
					primaryKeys.add(column);
					
					// Look through all available columns
					for (int i = 0; i < columns.length(); i++) {
						JSONObject map = (JSONObject) columns.get(i);
						// Column names were stored upper-cased above, so each key name is matched
						// against that form.
						if (column.equals(map.get("name"))) {
							// Only VARCHAR maps to TEXT; every other type, including CHAR and
							// NVARCHAR, is reported as NUMBER.
							if ("VARCHAR".equals(map.get("type")))
								primaryKeyTypes.add("TEXT");
							else
								primaryKeyTypes.add("NUMBER");
						}
					}
				}
				
				jsonMap.put("primaryKeys", primaryKeys);
				jsonMap.put("primaryKeyTypes", primaryKeyTypes);
			} finally {
				close(rs1);
			}
			// The JSON text is encoded as UTF-8 bytes, so the response body does not depend on the
			// platform's default charset.
			response = Response.ok(jsonMap.toString().getBytes("UTF-8"));
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			// The connection is closed on every path once it has been opened, including the
			// RestException paths above.
			close(conn);
		}

		logger.traceExit(this, _method);

		return response.build();
	}
	
	/**
Add the given data sources to the list of DAUS, along with their layers, e.g.
'[{"destTable":"dd","layer":{"layerId":-1,"name":"dd","description":"dd","type":"Point","source":"coop","symbology":null,"modificationTime":null},"source":{"table":"\"COOP\".\"TrafficP\"","dateFormat":null,"timeFormat":null,"startDateColumn":null,"endDateColumn":null,"startTimeColumn":null,"endTimeColumn":null,"lastUpdateColumn":null,"primaryKeys":null,"primaryKeyTypes":null,"assessmentDateColumn":"INCIDENTDATETIME","shapeType":"point","shapeColumn":null,"nameColumn":null,"shapeLookupTable":null,"shapeLookupColumn":null,"whereClause":null,"latitudeColumn":"LATITUDE","longitudeColumn":"LONGITUDE"}}]' 

     		@param jsonString

     */
	@Path("/dataSources")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createDataSources(String jsonString)
	{
		final String _method = "createDataSources";
		logger.traceEntry(this, _method);
		
		if (!security.hasAccess("import")) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0223E"));
		}

		ResponseBuilder response = null;

		try
		{
        	// A new mapper is built for each call and given a custom deserializer factory, so
        	// nested Symbology and ResourceAccessPK values in the request go through the
        	// deserializers defined in this class.
        	ObjectMapper mapper = new ObjectMapper();


            CustomDeserializerFactory sf = new CustomDeserializerFactory();
            mapper.setDeserializerProvider(new StdDeserializerProvider(sf));
            sf.addSpecificMapping(Symbology.class, new SymbologyDeserializer());		
            sf.addSpecificMapping(ResourceAccessPK.class, new ResourceAccessPKDeserializer());		

            // The body must be a JSON array of definitions even when there is only one; a parse
            // error reaches the outer handler and becomes 500.
            DataSourceDefinition[] defs = mapper.readValue(jsonString, DataSourceDefinition[].class);

			// Definitions are handled one at a time, and a RestException on a later definition
			// stops the loop but leaves the earlier ones fully created.
			for (DataSourceDefinition def : defs) {
				// The destination table is trimmed and upper-cased before it is used for the view
				// name and the duplicate check, so " coop.traffic " becomes COOP.TRAFFIC and the
				// resource becomes COOP.V_TRAFFIC.
				def.setDestTable(def.getDestTable().trim().toUpperCase());

				DataLayerExt dataLayer = def.getLayer();
				// Name and description are stored in encoded form, so the duplicate-name lookup
				// below also uses the encoded name.
				dataLayer.setName(ServiceUtils.encodeDataString(dataLayer.getName()));
				dataLayer.setDescription(ServiceUtils.encodeDataString(dataLayer.getDescription()));
				dataLayer.setResource(getViewName(def.getDestTable()));
				
				DataLayerDao dlDao = new DataLayerDaoImpl();
				// A layer with the same name gives 409 before anything is written for this
				// definition.
				DataLayer foundLayer = dlDao.getDataLayer(dataLayer.getName());
				if (foundLayer != null) {
					throw new RestException(HttpServletResponse.SC_CONFLICT, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0228E"), dataLayer.getName()));
				}

				if (def.getSource() != null) {
					DataSource ds = def.getSource();

					DatabaseManager dm = null;
					EntityManager em = null;
					int layerId = -1;
					try {
						dm = DatabaseManager.open();
						em = dm.getEntityManager();
						
						DataAutoUpdateSchemaManager dataMgr = new DataAutoUpdateSchemaManager();
						// A destination table may back only one schema record; if one exists the
						// request gets 409 before the layer is created.
						List<DataAutoUpdateSchema> items = dataMgr.getDataAutoUpdateSchemaByDestTable(em, def.getDestTable());
						if (items != null && items.size() >= 1) {
							throw new RestException(HttpServletResponse.SC_CONFLICT, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0229E"), def.getDestTable()));
						}
						
						// First create the data layer
						layerId = createLayer(dataLayer);
			
						// Now create the data auto update source
						DataAutoUpdateSchema daus = dataMgr.getNewDataAutoUpdateSchema();
						// createLayer cleans up after its own failures, so layerId stays -1 if it
						// throws, and only failures after it need the cleanup in the handler
						// below.
						daus.setTable(def.getDestTable());
						// trimToNull turns blank optional column names into null, so no empty
						// strings are stored.
						daus.setAssessmentDateColumn(StringUtils.trimToNull(ds.getAssessmentDateColumn()));
						daus.setDataLayersPk(layerId);
						daus.setDateFormat(StringUtils.trimToNull(ds.getDateFormat()));
						daus.setEnddate(StringUtils.trimToNull(ds.getEndDateColumn()));
						daus.setEndtime(StringUtils.trimToNull(ds.getEndTimeColumn()));
						daus.setLastupdatedate(StringUtils.trimToNull(ds.getLastUpdateColumn()));
			
						String shapeType = StringUtils.trimToNull(ds.getShapeType());
						String shapeColumn = StringUtils.trimToNull(ds.getShapeColumn());
			
						// For point and multipoint an explicit shape column wins; otherwise the
						// description is built as longitude-latitude, so LONGITUDE and LATITUDE
						// give LONGITUDE-LATITUDE, which getDataSources later splits on the
						// hyphen.
						if ("point".equals(shapeType)) {
							daus.setShapeType("point");
			
							if (shapeColumn != null) {
								daus.setShapeDesc(shapeColumn);
							} else {
								String latitudeColumn = StringUtils.trimToNull(ds.getLatitudeColumn());
								String longitudeColumn = StringUtils.trimToNull(ds.getLongitudeColumn());
			
								// Without a shape column, construct the shape
								// description from the given latitude and longitude columns.
								// Always want this to be longitude-latitude
								String geometryShape;
								// Both columns must be present; if either is missing the
								// description falls back to the shape column, which is null on
								// this branch.
								if (latitudeColumn != null && latitudeColumn.length() > 0 && longitudeColumn != null && longitudeColumn.length() > 0) {
									geometryShape = longitudeColumn + "-" + latitudeColumn;
								} else {
									geometryShape = StringUtils.trimToNull(ds.getShapeColumn());
								}
								daus.setShapeDesc(geometryShape);
							}
						} else if ("multipoint".equals(shapeType)) {
							daus.setShapeType("multipoint");
			
							if (shapeColumn != null) {
								daus.setShapeDesc(shapeColumn);
							} else {
								String latitudeColumn = StringUtils.trimToNull(ds.getLatitudeColumn());
								String longitudeColumn = StringUtils.trimToNull(ds.getLongitudeColumn());
				
								// Without a shape column, construct the shape
								// description from the given latitude and longitude columns.
								// Always want this to be longitude-latitude
								String geometryShape = longitudeColumn + "-" + latitudeColumn;
								daus.setShapeDesc(geometryShape);
			
							}
						} else if ("line".equals(shapeType)) {
							// Line and multipolygon use only the shape column; an unrecognized
							// shape type leaves both shape fields unset.
							daus.setShapeType("line");
							daus.setShapeDesc(shapeColumn);
						} else if ("multipolygon".equals(shapeType)) {
							daus.setShapeType("multipolygon");
							daus.setShapeDesc(shapeColumn);
						}
						
			
						daus.setNameColumn(StringUtils.trimToNull(ds.getNameColumn()));
						daus.setPrimaryKey(StringUtils.trimToNull(ds.getPrimaryKeys()));
						daus.setPrimaryKeyType(StringUtils.trimToNull(ds.getPrimaryKeyTypes()));
						daus.setShapelookupcolumn(StringUtils.trimToNull(ds.getShapeLookupColumn()));
						daus.setShapelookuptable(StringUtils.trimToNull(ds.getShapeLookupTable()));
						// The source table name is stored as given, not trimmed or upper-cased
						// like the destination table.
						daus.setSourceTableName(ds.getTable());
						// The spatial reference always comes from configuration, never from the
						// request.
						daus.setSpatialReference(ParameterConfig.defaultSR);
						daus.setStartdate(StringUtils.trimToNull(ds.getStartDateColumn()));
						daus.setStarttime(StringUtils.trimToNull(ds.getStartTimeColumn()));
						daus.setTimeFormat(StringUtils.trimToNull(ds.getTimeFormat()));
						daus.setWhereClause(StringUtils.trimToNull(ds.getWhereClause()));
						
						daus.setPollingInterval(ds.getPollingInterval());
						daus.setDbUrl(StringUtils.trimToNull(ds.getDbUrl()));
						daus.setDbUser(StringUtils.trimToNull(ds.getDbUser()));
			
						String pw = StringUtils.trimToNull(ds.getDbPassword());
						if (pw != null) {
							pw = obfuscate(pw);
						}
						daus.setDbPassword(pw);
						
						// The schema record is the last write in this block, so a failure here or
						// earlier in the block, once the layer exists, reaches the handler that
						// removes the layer.
						dataMgr.createDataAutoUpdateSchema(em, daus);
					} catch (RestException re) {
						throw re;
					} catch (Throwable t) {
						// -1 means createLayer never returned, so there is no layer to remove;
						// otherwise the new layer's rows are deleted before the 400 is thrown.
						if (layerId != -1) {
							deleteLayerQuietly(layerId);
						}
						logger.exception(this, _method, t);
						throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0250E"), dataLayer.getName()));
					} finally {
						if (dm != null)
							dm.close();
					}
				} else {
					// Create layer without data define info since no source is being created
					createLayer(dataLayer);
				}
				
				// Register the new layer as a resource and grant the requested access to it
				com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager dm = null;
				EntityManager em = null;
				try {
					// Resources are stored through a different DatabaseManager class from the
					// schema record, opened and closed on its own.
					dm = com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager.open();
					em = dm.getEntityManager();
							
					ResourceManager roMgr = new ResourceManager();
					ResourceAccessManager raMgr = new ResourceAccessManager();
					
					Resource resource = roMgr.getNewResource();
					// The display name is a localized format chosen from the request's languages
					// and filled with the layer name.
					resource.setDisplayName(MessageFormat.format(RestUtil.getString(httpHeaders.getAcceptableLanguages(), "resource_layer_prefix"), dataLayer.getName()));
					// The resource is keyed by the layer id as text, which relies on the layer
					// save having set the id on dataLayer; createLayer reads it the same way.
					resource.setResourceName(String.valueOf(dataLayer.getLayerId()));

					roMgr.createResource(em, resource);
					
					// Access entries come from the request, already typed as user or group by
					// ResourceAccessPKDeserializer, and each one is given the new resource's id
					// before it is stored.
					List<ResourceAccessPK> resaccess = dataLayer.getResourceAccessList();
					if (resaccess != null) {
						for (ResourceAccessPK rapk : resaccess) {
							rapk.setResourceId(resource.getId());
							ResourceAccess ra = raMgr.getNewResourceAccess();
							ra.setId(rapk);
							ra.setResource(resource);								
							raMgr.createResourceAccess(em, ra);
						}
						
					}					
				} catch (Throwable t) {
					// A failure here is logged with CIYAS0251E and the loop goes on to the next
					// definition, so the request can still return 200.
					logger.exception(this, _method, t);
					logger.message(Level.SEVERE, this, _method, "CIYAS0251E", dataLayer.getName());
					// The layer that was just created is kept even though its access could not be stored
				} finally {
					if (dm != null)
						dm.close();
				}
			}

			// Reached only when every definition got through its layer and schema steps.
			response = Response.ok();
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
Update the polling interval of the data source with the given id.
     	@param id
     		The id of the data source definition
     		@param jsonString

     */
	@Path("/dataSources/{id}")
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateDataSources(@PathParam("id") int id, String jsonString)
	{
		final String _method = "updateDataSources";
		logger.traceEntry(this, _method);
		
		if (!security.hasAccess("import")) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0223E"));
		}

		ResponseBuilder response = null;

		try {
			// The only thing that can be updated is the polling value
        	ObjectMapper mapper = new ObjectMapper();

            CustomDeserializerFactory sf = new CustomDeserializerFactory();
            mapper.setDeserializerProvider(new StdDeserializerProvider(sf));
            sf.addSpecificMapping(Symbology.class, new SymbologyDeserializer());		
            sf.addSpecificMapping(ResourceAccessPK.class, new ResourceAccessPKDeserializer());		

            // Reads a single definition object; only source.pollingInterval is used, and a body
            // without a source changes nothing but still returns 200.
            DataSourceDefinition def = mapper.readValue(jsonString, DataSourceDefinition.class);

            if (def.getSource() != null) {
				DataSource ds = def.getSource();

				DatabaseManager dm = null;
				EntityManager em = null;
				try {
					dm = DatabaseManager.open();
					em = dm.getEntityManager();
					
					DataAutoUpdateSchemaManager dataMgr = new DataAutoUpdateSchemaManager();
					// The path id is the schema record id that getDataSources returns, not a layer
					// id.
					DataAutoUpdateSchema daus = dataMgr.findDataAutoUpdateSchemaById(em, id);
					if (daus == null) {
						throw new RestException(HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));					
					}
					
					daus.setPollingInterval(ds.getPollingInterval());
					
					dataMgr.updateDataAutoUpdateSchema(em, daus);
				} finally {
					if (dm != null)
						dm.close();
				}
            }
            
            response = Response.ok();
			
        } catch (RestException re) {
            throw re;
        } catch (Throwable t) {
            logger.exception(this, _method, t);
            throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
        }

        logger.traceExit(this, _method);
        return response.build();
	}

	@Path("/dataSources/{id}")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteDataSource(@PathParam("id") int id)
	{
		final String _method = "deleteDataSource";
		logger.traceEntry(this, _method);

		if (!security.hasAccess("import")) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0223E"));
		}

		ResponseBuilder response = null;

		try
		{
			DatabaseManager dm = null;
			EntityManager em = null;
			try {
				dm = DatabaseManager.open();
				em = dm.getEntityManager();
				DataAutoUpdateSchemaManager dataMgr = new DataAutoUpdateSchemaManager();
				DataAutoUpdateSchema daus = dataMgr.findDataAutoUpdateSchemaById(em, id);
				if (daus == null) {
					throw new RestException(HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0207E"));					
				}
				
				// Only the schema record is deleted; the linked layer, its resource and its
				// attributes are not touched by this method.
				dataMgr.deleteDataAutoUpdateSchema(em, daus);
			} finally {
				if (dm != null)
					dm.close();
			}
			
			response = Response.ok();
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
Return all data source definitions. When exporting, the full source and layer
details are included.
     	@param forExport
     		true to include everything needed to re-create the definitions

     */
	@Path("/dataSources")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDataSources(@QueryParam("export") @DefaultValue("false") boolean forExport)
	{
		final String _method = "getDataSources";
		logger.traceEntry(this, _method);
		
		if (!security.hasAccess("import")) {
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0223E"));
		}

		ResponseBuilder response = null;

		DatabaseManager dm = null;
		EntityManager em = null;
		try {
			// One database session serves the whole listing and is closed in the finally block at
			// the end.
			dm = DatabaseManager.open();
			em = dm.getEntityManager();
			
			DataAutoUpdateSchemaManager dataMgr = new DataAutoUpdateSchemaManager();

			List <DataAutoUpdateSchema> results = dataMgr.getAllDataAutoUpdateSchema(em);
			List <DataSourceDefinition> items = new ArrayList<DataSourceDefinition>(results.size());
			for (DataAutoUpdateSchema daus : results) {
				DataSourceDefinition dsd = new DataSourceDefinition();
				dsd.setId(daus.getId());
				dsd.setDestTable(daus.getTable());
				
				DataSource ds = new DataSource();
				
				// These fields are returned even without export; the stored password is never
				// copied into the result.
				ds.setDbUrl(daus.getDbUrl());
				ds.setDbUser(daus.getDbUser());
				ds.setPollingInterval(daus.getPollingInterval());
				
				if (forExport) {
					ds.setAssessmentDateColumn(daus.getAssessmentDateColumn());
					ds.setDateFormat(daus.getDateFormat());				
					ds.setEndDateColumn(daus.getEnddate());
					ds.setEndTimeColumn(daus.getEndtime());
					ds.setLastUpdateColumn(daus.getLastupdatedate());
					
					// Point and multipoint reverse the encoding made at creation: a description
					// with a hyphen, such as LONGITUDE-LATITUDE, splits into longitude at index 0
					// and latitude at index 1, and any other description is returned as the shape
					// column.
					if ("point".equals(daus.getShapeType())) {
						ds.setShapeType("point");
						if (daus.getShapeDesc() == null || daus.getShapeDesc().indexOf('-') == -1) {
							ds.setShapeColumn(daus.getShapeDesc());
						} else {
							String[] comps = daus.getShapeDesc().split("-"); //$NON-NLS-1$
							ds.setLatitudeColumn(comps[1]);
							ds.setLongitudeColumn(comps[0]);
						}
					} else if ("multipoint".equals(daus.getShapeType())) {
						ds.setShapeType("multipoint");
						if (daus.getShapeDesc().indexOf('-') == -1) {
							ds.setShapeColumn(daus.getShapeDesc());
						} else {
							String[] comps = daus.getShapeDesc().split("-"); //$NON-NLS-1$
							ds.setLatitudeColumn(comps[1]);
							ds.setLongitudeColumn(comps[0]);
						}
					} else if ("line".equals(daus.getShapeType())) {
						ds.setShapeType("line");
						ds.setShapeColumn(daus.getShapeDesc());
					} else if ("multipolygon".equals(daus.getShapeType())) {
						ds.setShapeType("multipolygon");
						ds.setShapeColumn(daus.getShapeDesc());
					}
					
					ds.setNameColumn(daus.getNameColumn());
					ds.setPrimaryKeys(daus.getPrimaryKey());
					ds.setPrimaryKeyTypes(daus.getPrimaryKeyType());
					ds.setShapeLookupColumn(daus.getShapelookupcolumn());
					ds.setShapeLookupTable(daus.getShapelookuptable());
					ds.setStartDateColumn(daus.getStartdate());
					ds.setStartTimeColumn(daus.getStarttime());
					ds.setTimeFormat(daus.getTimeFormat());
					ds.setTable(daus.getSourceTableName());	
					ds.setWhereClause(daus.getWhereClause());
					
				}
				dsd.setSource(ds);

				// The layer is looked up by the stored layer key; if it no longer exists, the
				// definition is listed without a layer.
				DataLayer dl = new DataLayerDaoImpl().getDataLayer(daus.getDataLayersPk());
				if (dl != null) {
					DataLayerExt dlext = new DataLayerExt(dl);
	
					dsd.setLayer(dlext);
					
					// Dimension, attributes and symbology are loaded only for export, so the plain
					// listing needs one layer lookup per definition.
					if (forExport) {
						// Add in dimension information if any
						int dimId = new AnalysisDimensionDaoImpl().get(daus.getDataLayersPk());
						// 0 means the layer has no dimension, -1 that the layer is missing
						dlext.setDimension(dimId > 0);
						
						// Create list of filter attributes
						List<FilterAttribute> filterAttributes = new AttributeFilterDaoImpl().getAttributes(daus.getDataLayersPk());
		
						// Create list of info attributes
						List<InfoAttribute> infoAttributes = new AttributeInfoTemplateDaoImpl().getAttributes(daus.getDataLayersPk());
		
						// Add filter & information attributes to this layer ext object
						DataLayerExt.AttributeContainer ac = new DataLayerExt.AttributeContainer();
						ac.setFilter(filterAttributes);
						ac.setInformation(infoAttributes);
						dlext.setAttributes(ac);
						
						Symbology symbology = new SymbologyDaoImpl().getSymbologyInformation(daus.getDataLayersPk());
						dlext.setSymbology(symbology);					
					}
				}
				items.add(dsd);
			}
			
			// Export output goes through the custom serializers, which leave out ids and match
			// what createDataSources reads; NON_NULL drops null properties only for classes
			// without a custom serializer, such as DataSource.
			if (forExport) {
				ObjectMapper om = new ObjectMapper();

				om.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
				
				CustomSerializerFactory sf = new CustomSerializerFactory();
				om.setSerializerFactory(sf);

				sf.addSpecificMapping(DataSourceDefinition.class, new DataSourceDefinitionSerializer());		
				sf.addSpecificMapping(DataLayerExt.class, new DataLayerExtSerializer());		
				sf.addSpecificMapping(Symbology.class, new SymbologySerializer());
				sf.addSpecificMapping(FilterAttribute.class, new FilterAttributeSerializer());		
				sf.addSpecificMapping(InfoAttribute.class, new InfoAttributeSerializer());		

				// The Jackson output is parsed again into a JSONArray so that it can be
				// pretty-printed with toString(4).
				JSONArray jsonArray = new JSONArray(om.writeValueAsString(items));
	 	        // Build the response
				// Return with 4-space pretty indentation for easier viewing & debugging
				response = Response.ok(jsonArray.toString(4).getBytes("UTF-8"));				
			} else {
				// The plain listing wraps the list under an items key and serializes it with
				// RestUtil.toUTF8Json instead of the custom serializers.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("items", items);
				response = Response.ok(RestUtil.toUTF8Json(map));
			}			
		} catch (RestException re) {
			throw re;
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(500, RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0200E"));
		} finally {
			if (dm != null)
				dm.close();
		}

		logger.traceExit(this, _method);
		return response.build();
	}

	/*
	 * In the event that we get an unexpected exception when writing this layer's properties to the database, we will undo what we did and
	 * delete everything.
	 */
	private int createLayer(DataLayerExt dataLayer) throws Throwable
	{
		final String _method = "createLayer";

		// The layer row is saved first because every later row needs its id; a failure here leaves
		// nothing to undo, so it maps straight to 409 for a duplicate key or 400 otherwise.
		try {
			new DataLayerDaoImpl().saveDataLayer(dataLayer);
		} catch (DuplicateKeyException de) {
			throw new RestException(HttpServletResponse.SC_CONFLICT, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0228E"), dataLayer.getName()));
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0249E"), dataLayer.getName()));
		}
		// The id is read back from the object after the save, which is expected to have filled it
		// in.
		int layerId = dataLayer.getLayerId();

		// Tracks how far the layer creation got, to report the failing step
		int state = 0;
		try
		{
			// A layer may come without symbology or attributes
			Symbology symbology = dataLayer.getSymbology();
			if (symbology != null) {
				symbology.setLayerId(layerId);
				new SymbologyDaoImpl().saveSymbology(symbology);
			}
			state = 1;

			// A missing attribute container or list is replaced with an empty one, so
			// replaceAttributes is still called and the layer ends up with no attributes of that
			// kind.
			DataLayerExt.AttributeContainer container = dataLayer.getAttributes() != null ? dataLayer.getAttributes() : new DataLayerExt.AttributeContainer();
			List<FilterAttribute> attrs = container.getFilter() != null ? container.getFilter() : new ArrayList<FilterAttribute>();
			for (FilterAttribute a : attrs) {
				a.setLayerId(layerId);
				// Display names are encoded the same way as the layer name before they are stored.
				a.setDisplayName(ServiceUtils.encodeDataString(a.getDisplayName()));
			}
			new AttributeFilterDaoImpl().replaceAttributes(layerId, attrs);
			state = 2;

			List<InfoAttribute> attrs1 = container.getInformation() != null ? container.getInformation() : new ArrayList<InfoAttribute>();
			for (InfoAttribute a : attrs1) {
				a.setLayerId(layerId);
				a.setDisplayName(ServiceUtils.encodeDataString(a.getDisplayName()));
			}

			new AttributeInfoTemplateDaoImpl().replaceAttributes(layerId, attrs1);
			state = 3;

			// A dimension record is created only when the request marks the layer as a dimension;
			// a failure here is reported with state 3.
			if (dataLayer.isDimension()) {
				new AnalysisDimensionDaoImpl().create(dataLayer.getName(), dataLayer.getDescription(), layerId);
			}
		} catch (Throwable t) {
			logger.exception(this, _method, t);
			// The rows are removed before the error is chosen, so the caller never sees a
			// half-written layer.
			deleteLayerQuietly(layerId);
			// The state picks the message for the step that failed; for example, a failure while
			// saving info attributes leaves state at 2 and gives CIYAS0247E.
			switch (state) {
			case 0:
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0252E"), dataLayer.getName()));
			case 1:
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0246E"), dataLayer.getName()));
			case 2:
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0247E"), dataLayer.getName()));
			case 3:
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0248E"), dataLayer.getName()));
			default:
				throw t;
			}
		}

		// The returned id lets createDataSources link the schema record to the layer and remove
		// the layer if a later step fails.
		return layerId;
	}
	
	/*
	 * Removes everything that was created for the given layer, ignoring any
	 * errors along the way.
	 */
	private void deleteLayerQuietly(int layerId)
	{
		// Dependent rows are deleted first and the layer row last; because one try wraps all five
		// calls, the first failure skips every delete after it.
		try {
			new AttributeFilterDaoImpl().deleteAttributes(layerId);
			new AttributeInfoTemplateDaoImpl().deleteAttributes(layerId);
			new SymbologyDaoImpl().deleteSymbology(layerId);
			new AnalysisDimensionDaoImpl().deleteByFactTypeId(layerId);
			new DataLayerDaoImpl().deleteDataLayer(layerId);
		} catch (Throwable t) {
		}
	}

	/**
	 * Adds V_ before the table part and keeps any schema, so TRAFFIC gives V_TRAFFIC and
	 * COOP.TRAFFIC gives COOP.V_TRAFFIC; parts after a second dot are dropped.
	 */
	private String getViewName(String tableName) {
		String[] temp = tableName.split("\\.");
		if (temp.length == 1) {
			return "V_" + tableName;
		}
		return temp[0] + ".V_" + temp[1];
	}
	
    /**
     * For example "\"COOP\".\"TrafficP\"" gives [COOP, TrafficP] and TRAFFIC gives [null,
     * TRAFFIC]; the results are used as JDBC metadata patterns.
     */
    private String[] safeSplit(String table) {
		// Quotes around the schema and table names are not part of the names
		String[] patterns = table.replace("\"", "").split("\\."); //$NON-NLS-1$
		// No schema means any schema
		String schemaPattern = patterns.length > 1 ? patterns[0] : null;
		String tableNamePattern = patterns.length > 1 ? patterns[1] : patterns[0];

		return new String[] {schemaPattern, tableNamePattern};
	}
	
    /**
Returns the matching table as "schema.table", or null if no table matches.
Fails if more than one table matches.
@return the schema name followed by the matching table name
     */
	private String getTable(DatabaseMetaData dmd, String table) throws Throwable
	{
		String[] comps = safeSplit(table);
		
		String foundTableName = null;
		ResultSet rs = null;
		// Look for the given table; more than one match is an error
		try {
			// A null type filter accepts every table type, so a view can match as well as a table.
			rs = dmd.getTables(null, comps[0], comps[1], null);
			while (rs.next()) {
				// A second row means the name is ambiguous, such as one table name under two
				// schemas when no schema was given, and the request fails with 400.
				if (foundTableName != null) {
					throw new RestException(HttpServletResponse.SC_BAD_REQUEST, MessageFormat.format(RestUtil.getMessage(httpHeaders.getAcceptableLanguages(), "CIYAS0226E"), table));
				}
				// The name is built from the reported schema and table, so the caller gets the
				// database's own spelling.
				foundTableName = rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME");
			}			
		} finally {
			close(rs);
		}
		
		// null lets getTableData retry with the upper-cased name.
		return foundTableName;
	}
	
    /**
     * Each close helper ignores null and swallows any error, so it can run in a finally block
     * without hiding the original exception.
     */
    public void close(Statement s) {
    	try {
    		if (s != null)
    			s.close();
    	} catch (Throwable t) {
    	}
    }

    public void close(Connection c) {
    	try {
    		if (c != null)
    			c.close();
    	} catch (Throwable t) {
    	}
    }

    public void close(ResultSet rs) {
    	try {
    		if (rs != null)
    			rs.close();
    	} catch (Throwable t) {
    	}
    }

	/**
	 * Shared permission checker consulted at the start of every endpoint.
	 */
	private static Security security = Security.singleton();
	/**
	 * Injected by the JAX-RS runtime; its acceptable languages select the locale of every error
	 * message and of the resource display name.
	 */
	@Context
	private HttpHeaders httpHeaders;
	/**
	 * Encodes a password for storage by XORing its ISO-8859-1 bytes with a repeating eight-byte
	 * key, Base64-encoding the result and adding the [xor] prefix.
	 */
	private String obfuscate(String s)
	{
		final String _method = "obfuscate";        //$NON-NLS-1$
	    if (s == null) {
	        return null;
	    }
	    try {
	        // Our prefix to the string stored in the database.
	        String IBM = "[xor]";   //$NON-NLS-1$
	        // XOR key applied to the string bytes (placeholder value)
	        byte[] key = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };
	        // ISO-8859-1 maps each character to one byte; characters outside it are replaced
	        // during getBytes and cannot be recovered later.
	        byte[] bytes = s.getBytes("8859_1"); //$NON-NLS-1$
	        for (int i = 0; i < bytes.length; i++) {
	            // The key repeats every eight bytes, so byte 9 is XORed with key[1] because 9 % 8
	            // = 1.
	            bytes[i] = (byte)((bytes[i] ^ key[i % key.length]) & 0xff);
	        }
	        // Base64 output is plain ASCII, so reading it as ISO-8859-1 gives the same characters,
	        // and the [xor] prefix marks the stored value as encoded.
	        String encryptedValue =  IBM + new String(Base64.encodeBase64(bytes), "8859_1"); //$NON-NLS-1$
	
	        return encryptedValue;
	    } catch (UnsupportedEncodingException e) {
	    	// Not much we can do here so just return the given string and log the fact that there was a problem.
	        logger.exception(this, _method, e);
	        // If the charset is not supported, the password is returned unchanged and stored
	        // without the prefix.
	        return s;
	    }
	}
}
