/*
 * Bundles a DataLayerExt, a DataSource, a destination table name and an int id. The references are
 * stored as given, so changes made through getLayer or getSource act on the same shared objects.
 */
package com.ibm.coop.dto;

public class DataSourceDefinition {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private String destTable;
	private DataLayerExt layer;
	private DataSource source;
	/**
	 * Defaults to 0 until setId is called.
	 */
	private int id;
	
	public String getDestTable() {
		return destTable;
	}
	public void setDestTable(String destTable) {
		this.destTable = destTable;
	}
	public DataLayerExt getLayer() {
		return layer;
	}
	public void setLayer(DataLayerExt layer) {
		this.layer = layer;
	}
	public DataSource getSource() {
		return source;
	}
	public void setSource(DataSource source) {
		this.source = source;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
