/*
 * Holds the time and place limits of one custom query as a plain bean, linked to its query by
 * customQueryId. Every text field starts as the empty string rather than null, so a condition that
 * was never set still reads as empty and can be written back without null handling.
 */
package com.ibm.coop.dto;

/**
 * The when and where conditions of a custom query. Its text fields are empty until set, as the
 * database stores them.
 */
public class WhereCondition {

	private int id;
	/**
	 * The id of the CustomQuery these conditions belong to.
	 */
	private int customQueryId;
	/**
	 * Dates and times are kept as text; this class parses nothing, so the format is whatever the
	 * caller and the database agree on.
	 */
	private String startDate = "";
	private String endDate = "";
	private String startTime = "";
	private String endTime = "";
	private String dateType = "";
	/**
	 * The address parts below are separate fields, and any part that is not used stays empty.
	 */
	private String locationType = "";
	private String streetName = "";
	private String cityName = "";
	private String state = "";
	private String zipCode = "";
	private String spatialExtent = "";
	private String nearBy = "";
	private String value = "";
	/**
	 * Like every text field here, this becomes null only if a caller passes null to its setter.
	 */
	private String geometry = "";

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

	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDateType() {
		return dateType;
	}
	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public String getStreetName() {
		return streetName;
	}
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getSpatialExtent() {
		return spatialExtent;
	}
	public void setSpatialExtent(String spatialExtent) {
		this.spatialExtent = spatialExtent;
	}

	public String getNearBy() {
		return nearBy;
	}
	public void setNearBy(String nearBy) {
		this.nearBy = nearBy;
	}

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public String getGeometry() {
		return geometry;
	}
	public void setGeometry(String geometry) {
		this.geometry = geometry;
	}
}
