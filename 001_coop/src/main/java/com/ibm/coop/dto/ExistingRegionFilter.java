/*
 * Holds three int fields: its own id, the custom query it belongs to, and an area id. All start at
 * zero, so an unset id cannot be told apart from one explicitly set to 0.
 */
package com.ibm.coop.dto;

public class ExistingRegionFilter {
	
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private int id;
	private int customQueryId;
	/**
	 * Stored as a bare int; nothing here checks that the area exists.
	 */
	private int areaId;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCustomQueryId() {
		return customQueryId;
	}
	public void setCustomQueryId(int customQueryId) {
		this.customQueryId = customQueryId;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	
}
