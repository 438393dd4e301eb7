/*
 * A mutable bean of string settings plus one int, read and written only through paired getters and
 * setters. There is no validation, parsing or defaulting beyond Java's own: strings start null and
 * the interval starts at zero. The field names point to a source table and its columns for names,
 * dates, times, last update, latitude and longitude, and shapes. They also cover date and time
 * format strings, a where clause, a polling interval and database connection settings. This class
 * only carries these values; nothing here interprets them.
 */
package com.ibm.coop.dto;

public class DataSource {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * The column-name fields hold names as plain text; nothing here checks that such columns exist
	 * or that the names are non-null.
	 */
	private String assessmentDateColumn;
	/**
	 * Stored exactly as set; this class never parses or applies the format.
	 */
	private String dateFormat;
	private String endDateColumn;
	private String endTimeColumn;
	private String lastUpdateColumn;
	private String latitudeColumn;
	private String longitudeColumn;
	private String nameColumn;
	/**
	 * Both key fields are single strings; this class does not split them or check that key names
	 * and types line up, so any pairing is up to the code that sets and reads them.
	 */
	private String primaryKeyTypes;
	private String primaryKeys;
	private String shapeType;
	private String startDateColumn;
	private String startTimeColumn;
	private String table;
	private String timeFormat;
	/**
	 * Together with shapeLookupColumn and shapeLookupTable, this is stored as three independent
	 * strings; nothing here enforces that they are set together.
	 */
	private String shapeColumn;
	private String shapeLookupColumn;
	private String shapeLookupTable;
	/**
	 * Kept as raw text and returned unchanged; no escaping or syntax check is done here.
	 */
	private String whereClause;
	/**
	 * A free-form string with no set of allowed values enforced in this class.
	 */
	private String type;
	/**
	 * Defaults to 0 when never set; no unit or minimum is enforced here.
	 */
	private int pollingInterval;
	/**
	 * The three connection fields are held and returned unchanged, like the others, and start null
	 * when not set.
	 */
	private String dbUrl;
	private String dbUser;
	private String dbPassword;
	
	public String getAssessmentDateColumn() {
		return assessmentDateColumn;
	}
	public void setAssessmentDateColumn(String assessmentDateColumn) {
		this.assessmentDateColumn = assessmentDateColumn;
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public String getEndDateColumn() {
		return endDateColumn;
	}
	public void setEndDateColumn(String endDateColumn) {
		this.endDateColumn = endDateColumn;
	}
	public String getEndTimeColumn() {
		return endTimeColumn;
	}
	public void setEndTimeColumn(String endTimeColumn) {
		this.endTimeColumn = endTimeColumn;
	}
	public String getLastUpdateColumn() {
		return lastUpdateColumn;
	}
	public void setLastUpdateColumn(String lastUpdateColumn) {
		this.lastUpdateColumn = lastUpdateColumn;
	}
	public String getLatitudeColumn() {
		return latitudeColumn;
	}
	public void setLatitudeColumn(String latitudeColumn) {
		this.latitudeColumn = latitudeColumn;
	}
	public String getLongitudeColumn() {
		return longitudeColumn;
	}
	public void setLongitudeColumn(String longitudeColumn) {
		this.longitudeColumn = longitudeColumn;
	}
	public String getNameColumn() {
		return nameColumn;
	}
	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}
	public String getPrimaryKeyTypes() {
		return primaryKeyTypes;
	}
	public void setPrimaryKeyTypes(String primaryKeyTypes) {
		this.primaryKeyTypes = primaryKeyTypes;
	}
	public String getPrimaryKeys() {
		return primaryKeys;
	}
	public void setPrimaryKeys(String primaryKeys) {
		this.primaryKeys = primaryKeys;
	}
	public String getShapeType() {
		return shapeType;
	}
	public void setShapeType(String shapeType) {
		this.shapeType = shapeType;
	}
	public String getStartDateColumn() {
		return startDateColumn;
	}
	public void setStartDateColumn(String startDateColumn) {
		this.startDateColumn = startDateColumn;
	}
	public String getStartTimeColumn() {
		return startTimeColumn;
	}
	public void setStartTimeColumn(String startTimeColumn) {
		this.startTimeColumn = startTimeColumn;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	public String getShapeColumn() {
		return shapeColumn;
	}
	public void setShapeColumn(String shapeColumn) {
		this.shapeColumn = shapeColumn;
	}
	public String getShapeLookupColumn() {
		return shapeLookupColumn;
	}
	public void setShapeLookupColumn(String shapeLookupColumn) {
		this.shapeLookupColumn = shapeLookupColumn;
	}
	public String getShapeLookupTable() {
		return shapeLookupTable;
	}
	public void setShapeLookupTable(String shapeLookupTable) {
		this.shapeLookupTable = shapeLookupTable;
	}
	public String getWhereClause() {
		return whereClause;
	}
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns 0 for a bean whose interval was never set, which callers cannot tell apart from an
	 * explicit zero.
	 */
	public int getPollingInterval() {
		return pollingInterval;
	}
	public void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}
	public String getDbUrl() {
		return dbUrl;
	}
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}
	public String getDbUser() {
		return dbUser;
	}
	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}
	public String getDbPassword() {
		return dbPassword;
	}
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}
}
