/*
 * Reads and writes map data layers with JDBC: it checks whether a layer exists, inserts, updates
 * and deletes layers, lists all layers or only those a user may see, looks one up by name or key,
 * and fetches a layer's symbology text. Every method takes its own connection from getConnection,
 * binds its values through a PreparedStatement and hands the result set, statement and connection
 * to close in a finally block, so calls share no state. Saves and updates first turn the layer's
 * source and type names into keys through LayerSourceDaoImpl and LayerTypeDaoImpl, and each of
 * those lookups opens a separate connection. The access-filtered listings build their SQL text
 * with buildGroupQuery and then bind the same group collection with addGroupsAsParams, so
 * placeholders and bound values line up.
 */
package com.ibm.coop.dao.impl;

import com.ibm.coop.dao.DataLayerDao;
import com.ibm.coop.dao.LayerSourceDao;
import com.ibm.coop.dao.LayerTypeDao;
import com.ibm.coop.dto.DataLayer;
import com.ibm.coop.dto.Symbology;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataLayerDaoImpl extends BaseDaoImpl implements DataLayerDao {
	public static final String COPYRIGHT = "Coop_1.0\n\n" 
			+ "Licensed Materials - Property of IBM\n\n\n"
			+ "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "IBM Corp.\n\n";
	
	
	/**
	 * Returns true as soon as one COOPT.DATA_LAYERS row has this key; the selected column is never
	 * read, only whether a row came back.
	 */
	@Override
	public boolean doesLayerExist(int layerId) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		
		try {
			connection = getConnection();
			
			String s = "SELECT DATA_LAYERS_PK FROM COOPT.DATA_LAYERS WHERE DATA_LAYERS_PK = ?";
			ps = connection.prepareStatement(s);
			ps.setInt(1, layerId);
			rs = ps.executeQuery();
			
			if (rs.next()) {
				result = true;
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
		
		return result;
	}

	/**
	 * Resolves the source and type names to keys before opening its own connection; a name with no
	 * match comes back as 0 from those lookups and is stored as it is. The new row goes to
	 * CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE, not to the COOPT.DATA_LAYERS table that the read methods
	 * query.
	 */
	@Override
	public void saveDataLayer(DataLayer dataLayer) throws Exception {
		LayerSourceDao layerSourceDao = new LayerSourceDaoImpl();
		int sourceId = layerSourceDao.getLayerSourceId(dataLayer.getSource());

		LayerTypeDao layerTypeDao = new LayerTypeDaoImpl();
		int typeId = layerTypeDao.getLayerTypeId(dataLayer.getType());

		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			connection = getConnection();

			String query = "INSERT INTO CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE (NAME, DESCRIPTION, LAYER_SOURCE, LAYER_TYPE, RESOURCE) VALUES (?,?,?,?,?)";
			// Asking for the generated ID column lets the driver hand back the new key after
			// executeUpdate.
			ps = connection.prepareStatement(query, new String[] { "ID" });
			ps.setString(1, dataLayer.getName());
			ps.setString(2, dataLayer.getDescription());
			ps.setInt(3, sourceId);
			ps.setInt(4, typeId);
			ps.setString(5, dataLayer.getResource());

			ps.executeUpdate();

			rs = ps.getGeneratedKeys();
			// If the driver returns no key row, the layer keeps whatever layer id it had before
			// the call.
			if (rs.next()) {
				dataLayer.setLayerId(rs.getInt(1));
			}
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Removes the row with this ID from the same table saveDataLayer writes to; an unknown ID
	 * affects no rows.
	 */
	@Override
	public void deleteDataLayer(int layerId) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = getConnection();

			String query = "DELETE FROM CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE WHERE ID = ?";

			ps = connection.prepareStatement(query);
			ps.setInt(1, layerId);

			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}

	/**
	 * Rewrites the type, source, resource and description of the row keyed by the layer's id; the
	 * name is not in the SET list, so a renamed DataLayer keeps its stored name. Source and type
	 * names go through the same name-to-key lookups as saveDataLayer.
	 */
	@Override
	public void updateDataLayer(DataLayer layer) throws Exception {
		LayerSourceDao sourceDao = new LayerSourceDaoImpl();
		int sourceId = sourceDao.getLayerSourceId(layer.getSource());

		LayerTypeDao typeDao = new LayerTypeDaoImpl();
		int typeId = typeDao.getLayerTypeId(layer.getType());

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = getConnection();

			String query = "UPDATE CITY_HUB.T_ANALYSIS_VIEW_FACT_TYPE SET LAYER_TYPE = ?, LAYER_SOURCE = ?, RESOURCE = ?, DESCRIPTION = ? WHERE ID = ?";

			ps = connection.prepareStatement(query);
			ps.setInt(1, typeId);
			ps.setInt(2, sourceId);
			ps.setString(3, layer.getResource());
			ps.setString(4, layer.getDescription());
			ps.setInt(5, layer.getLayerId());

			ps.executeUpdate();
		} finally {
			close(ps);
			close(connection);
		}
	}

	/**
	 * Lists every layer ordered by name, with the type and source names joined in by key. All
	 * three joins are LEFT JOINs, so a layer with no symbology row still appears, and a layer with
	 * two symbology rows appears twice.
	 */
	@Override
	public List<DataLayer> getAllDataLayers() throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		DataLayer dataLayer;

		String query = "SELECT DATA_LAYERS_PK, LAYER_NAME, TYPE_NAME, SOURCE_NAME, DATERANGE, " +
				         "layerSymbology.TYPE, layerSymbology.SYMBOLOGY, layerSymbology.LINE_COLOR, layerSymbology.FILL_COLOR " +
				       	 "FROM COOPT.DATA_LAYERS dataLayers " +
				       	 "LEFT JOIN COOPT.LAYER_TYPES layerTypes ON dataLayers.LAYER_TYPE=layerTypes.LAYER_TYPES_PK "+
				       	 "LEFT JOIN COOPT.LAYER_SOURCES layerSources ON dataLayers.LAYER_SOURCE=layerSources.LAYER_SOURCE_PK "+
				         "LEFT JOIN COOPT.LAYER_SYMBOLOGY layerSymbology ON dataLayers.DATA_LAYERS_PK=layerSymbology.DATA_LAYERS_FK "+
				       	 "ORDER BY LAYER_NAME";

		List<DataLayer> dataLayerList = new ArrayList<DataLayer>();

		try {
			connection = getConnection();

			ps = connection.prepareStatement(query);
			rs = ps.executeQuery();

			while (rs.next()) {
				dataLayer = new DataLayer();
				dataLayer.setLayerId(rs.getInt(1));
				dataLayer.setName(rs.getString(2));
				dataLayer.setType(rs.getString(3));
				dataLayer.setSource(rs.getString(4));
				dataLayer.setDateRange(rs.getString(5));
	
				Symbology symbology = new Symbology();
				// getInt gives 0 when the joined symbology row is missing, so such a layer carries
				// a Symbology of type 0 with null data and colors rather than no Symbology at all.
				symbology.setType(rs.getInt(6));
				symbology.setData(rs.getString(7));
				symbology.setLineColor(rs.getString(8));
				symbology.setFillColor(rs.getString(9));
				
				dataLayer.setSymbology(symbology);
				
				dataLayerList.add(dataLayer);
			}

			return dataLayerList;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}
	
	/**
	 * Returns the layers the user may see, whether they are granted to the user id directly
	 * (access type U) or to any of the given groups (type G). Access rows are matched through
	 * COOPT.RESOURCES, whose resource_name must equal the layer key written as text; for example,
	 * layer 42 matches resource name 42. UNIQUE collapses the duplicate rows that arise when one
	 * layer is granted through the user and through several groups.
	 */
	@Override
	public List<DataLayer> getAllowedDataLayers(String userId, Collection<String> groups) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		DataLayer dataLayer;
		
		StringBuilder query = new StringBuilder("SELECT UNIQUE DATA_LAYERS_PK, LAYER_NAME, TYPE_NAME, SOURCE_NAME, RESOURCE, DATERANGE, " +
				         "layerSymbology.TYPE, layerSymbology.SYMBOLOGY, layerSymbology.LINE_COLOR, layerSymbology.FILL_COLOR " +
				       	 "FROM COOPT.DATA_LAYERS dataLayers " +
			             "LEFT JOIN COOPT.LAYER_TYPES layerTypes ON dataLayers.LAYER_TYPE=layerTypes.LAYER_TYPES_PK "+
			             "LEFT JOIN COOPT.LAYER_SOURCES layerSources ON dataLayers.LAYER_SOURCE=layerSources.LAYER_SOURCE_PK "+
			             "LEFT JOIN COOPT.LAYER_SYMBOLOGY layerSymbology ON dataLayers.DATA_LAYERS_PK=layerSymbology.DATA_LAYERS_FK "+
			             "JOIN COOPT.RESOURCES resources ON CAST(dataLayers.DATA_LAYERS_PK AS VARCHAR(20)) = resources.resource_name "+
				         "JOIN COOPT.RESOURCE_ACCESS resaccess on resources.ID = resaccess.RESOURCE_ID "+
				         "WHERE (resaccess.TYPE = 'U' and resaccess.IDENTITY = ?)");
		// With groups a, b and c this appends an OR clause ending in IN (?,?,?); with null or
		// empty groups nothing is added, and only direct user grants count.
		buildGroupQuery(query, groups);

		List<DataLayer> dataLayerList = new ArrayList<DataLayer>();

		try {
			connection = getConnection();

			ps = connection.prepareStatement(query.toString());
			ps.setString(1, userId);
			// Group values start at position 2 because position 1 holds the user id, so groups a,
			// b and c fill positions 2, 3 and 4.
			addGroupsAsParams(ps, 2, groups);
			
			rs = ps.executeQuery();

			while (rs.next()) {
				dataLayer = new DataLayer();
				dataLayer.setLayerId(rs.getInt(1));
				dataLayer.setName(rs.getString(2));
				dataLayer.setType(rs.getString(3));
				dataLayer.setSource(rs.getString(4));
				dataLayer.setResource(rs.getString(5));
				dataLayer.setDateRange(rs.getString(6));

				Symbology symbology = new Symbology();
				// Unlike the other listings, this one also stamps the layer key onto the
				// Symbology.
				symbology.setLayerId(rs.getInt(1));
				symbology.setType(rs.getInt(7));
				symbology.setData(rs.getString(8));
				symbology.setLineColor(rs.getString(9));
				symbology.setFillColor(rs.getString(10));
				
				dataLayer.setSymbology(symbology);
				
				dataLayerList.add(dataLayer);
			}

			return dataLayerList;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Looks a layer up by its exact name and returns null when none matches. The loop overwrites
	 * the result on each row, so if several layers share the name, the last row read is returned.
	 * No description, date range or symbology is filled in.
	 */
	@Override
	public DataLayer getDataLayer(String layerName) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		DataLayer dataLayer = null;

		String query = "SELECT DATA_LAYERS_PK, LAYER_NAME, TYPE_NAME, SOURCE_NAME, RESOURCE "+ 
				       "FROM COOPT.DATA_LAYERS dataLayers "+ 
				       "LEFT JOIN COOPT.LAYER_TYPES layerTypes ON dataLayers.LAYER_TYPE=layerTypes.LAYER_TYPES_PK "+
				       "LEFT JOIN COOPT.LAYER_SOURCES layerSources ON dataLayers.LAYER_SOURCE=layerSources.LAYER_SOURCE_PK "+
				       "where LAYER_NAME = ?";

		try {
			connection = getConnection();

			ps = connection.prepareStatement(query);
			ps.setString(1,layerName);
			rs = ps.executeQuery();

			while (rs.next()) {
				dataLayer = new DataLayer();
				dataLayer.setLayerId(rs.getInt(1));
				dataLayer.setName(rs.getString(2));
				dataLayer.setType(rs.getString(3));
				dataLayer.setSource(rs.getString(4));
				dataLayer.setResource(rs.getString(5));
			}

			return dataLayer;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}
	
	/**
	 * Fetches one layer by key, including its description, or returns null when the key is absent;
	 * symbology and date range are left unset.
	 */
	@Override
	public DataLayer getDataLayer(int layerId) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		DataLayer dataLayer = null;

		String query = "SELECT DATA_LAYERS_PK, LAYER_NAME, LAYER_DESCRIPTION, TYPE_NAME, SOURCE_NAME, RESOURCE " +
				       "FROM COOPT.DATA_LAYERS dataLayers " + 
				       "LEFT JOIN COOPT.LAYER_TYPES layerTypes ON dataLayers.LAYER_TYPE=layerTypes.LAYER_TYPES_PK "+
					   "LEFT JOIN COOPT.LAYER_SOURCES layerSources ON dataLayers.LAYER_SOURCE=layerSources.LAYER_SOURCE_PK "+
					   "where DATA_LAYERS_PK = ?";
					   
		try {
			connection = getConnection();

			ps = connection.prepareStatement(query);
			ps.setInt(1,layerId);
			rs = ps.executeQuery();

			if (rs.next()) {
				dataLayer = new DataLayer();
				dataLayer.setLayerId(rs.getInt(1));
				dataLayer.setName(rs.getString(2));
				dataLayer.setDescription(rs.getString(3));
				dataLayer.setType(rs.getString(4));
				dataLayer.setSource(rs.getString(5));
				dataLayer.setResource(rs.getString(6));
			}

			return dataLayer;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Applies the same access rules as getAllowedDataLayers but limits the result to one type
	 * name, and the result carries no resource or date range.
	 */
	@Override
	public List<DataLayer> getAllowedDataLayersByType(String layerType, String userId, Collection<String> groups) throws Exception {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		DataLayer dataLayer;

		StringBuilder query = new StringBuilder("SELECT UNIQUE DATA_LAYERS_PK, LAYER_NAME, TYPE_NAME, SOURCE_NAME, " +
				                   "layerSymbology.TYPE, layerSymbology.SYMBOLOGY, layerSymbology.LINE_COLOR, layerSymbology.FILL_COLOR " +
								   "FROM COOPT.DATA_LAYERS dataLayers " +
								   "LEFT JOIN COOPT.LAYER_TYPES layerTypes ON dataLayers.LAYER_TYPE=layerTypes.LAYER_TYPES_PK " +
								   "LEFT JOIN COOPT.LAYER_SOURCES layerSources ON dataLayers.LAYER_SOURCE=layerSources.LAYER_SOURCE_PK " +	
								   "LEFT JOIN COOPT.LAYER_SYMBOLOGY layerSymbology ON dataLayers.DATA_LAYERS_PK=layerSymbology.DATA_LAYERS_FK "+
								   "JOIN COOPT.RESOURCES resources ON CAST(dataLayers.DATA_LAYERS_PK AS VARCHAR(20)) = resources.resource_name " +
								   "JOIN COOPT.RESOURCE_ACCESS resaccess on resources.ID = resaccess.RESOURCE_ID " +
								   "WHERE TYPE_NAME = ? " +
								   "AND ((resaccess.TYPE = 'U' and resaccess.IDENTITY = ?)");
		// The WHERE text opens two parentheses after AND, so the group clause lands inside them
		// and the appended ')' closes the outer one. With groups a and b the tail reads AND ((user
		// clause)OR (group clause IN (?,?))), so the type filter also applies to group grants.
		buildGroupQuery(query, groups);
		query.append(')');

		List<DataLayer> dataLayerList = new ArrayList<DataLayer>();

		try {
			connection = getConnection();

			ps = connection.prepareStatement(query.toString());
			ps.setString(1, layerType);
			ps.setString(2, userId);
			// Position 1 is the type name and position 2 the user id, so groups start at 3.
			addGroupsAsParams(ps, 3, groups);
			rs = ps.executeQuery();

			while (rs.next()) {
				dataLayer = new DataLayer();
				dataLayer.setLayerId(rs.getInt(1));
				dataLayer.setName(rs.getString(2));
				dataLayer.setType(rs.getString(3));
				dataLayer.setSource(rs.getString(4));

				Symbology symbology = new Symbology();
				symbology.setType(rs.getInt(5));
				symbology.setData(rs.getString(6));
				symbology.setLineColor(rs.getString(7));
				symbology.setFillColor(rs.getString(8));
				
				dataLayer.setSymbology(symbology);

				dataLayerList.add(dataLayer);
			}

			return dataLayerList;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}
	
	/**
	 * Returns a Symbology holding only the SYMBOLOGY text of the layer's first symbology row. Data
	 * is preset to an empty string, so a layer with no row yields that string instead of null; a
	 * row whose column is NULL still sets null.
	 */
	public Symbology getDataLayerImage(int layerId) throws Exception{
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		Symbology symbology = new Symbology();

		String query = "SELECT SYMBOLOGY FROM COOPT.LAYER_SYMBOLOGY where DATA_LAYERS_FK = ?";
		
		symbology.setData("");
		try {
			connection = getConnection();
			System.out.println("getDataLayerImage for layerID: " + layerId);
			ps = connection.prepareStatement(query);
			ps.setInt(1,layerId);
			rs = ps.executeQuery();

			if (rs.next()) {
				symbology.setData(rs.getString(1));
			}
			
			return symbology;
		} finally {
			close(rs);
			close(ps);
			close(connection);
		}
	}

	/**
	 * Appends one placeholder per group: the first '?' is written outright and the loop adds
	 * size-1 more, so size 1 gives IN (?) and size 3 gives IN (?,?,?). The text starts with OR and
	 * closes its own two parentheses, so each caller decides how it nests in its WHERE clause.
	 */
	private void buildGroupQuery(StringBuilder query, Collection<String> groups) {
		if (groups != null && !groups.isEmpty()) {
			query.append("OR (resaccess.TYPE = 'G' and resaccess.IDENTITY IN (");
			int size = groups.size();
			query.append('?');
			
			for (int i = 1; i < size; ++i) {
				query.append(",?");
			}

			query.append("))");
		}
	}

	/**
	 * Binds the groups in the collection's iteration order from pos upward; it must receive the
	 * same unchanged collection as buildGroupQuery, or the bound values will not line up with the
	 * placeholders.
	 */
	private void addGroupsAsParams(PreparedStatement ps, int pos, Collection<String> groups) throws SQLException {
		if (groups != null && !groups.isEmpty()) {
			Iterator<String> iter = groups.iterator();
			while (iter.hasNext()) {
				ps.setString(pos++, iter.next());
			}
		}
	}
}
