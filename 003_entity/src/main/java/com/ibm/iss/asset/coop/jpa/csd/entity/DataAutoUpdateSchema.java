/*
 * Maps one row of DATA_AUTO_UPDATE_SCHEMA: the settings that tie a source table in an outside
 * database to a destination table and to the data layer built from it. The @Id on a getter makes
 * the JPA provider use property access, so each get and set pair is a column named after the
 * property unless @Column says otherwise. The two named queries list every row by id or find the
 * rows for one destination table.
 */
package com.ibm.iss.asset.coop.jpa.csd.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Entity implementation class for Entity: DataAutoUpdateSchema, how the data of an imported
 * data source is copied into its destination table and how often.
 */
@Entity
@Table(name = "DATA_AUTO_UPDATE_SCHEMA")
@NamedQueries({
		// Both queries use property names, so d.table in JPQL reaches the DEST_TABLE column; the
		// second query needs its table parameter bound before it runs.
		@NamedQuery(name = "getAllDataAutoUpdateSchema", query = "SELECT d FROM DataAutoUpdateSchema d ORDER BY d.id"),
		@NamedQuery(name = "getDataAutoUpdateSchemaByDestTable", query = "SELECT d FROM DataAutoUpdateSchema d WHERE d.table = :table")
})
public class DataAutoUpdateSchema implements Serializable {

	// Fixed, so the serialized form keeps the same version id across builds.
	private static final long serialVersionUID = 1L;

	// Filled from the database identity column on insert; a new instance holds 0 until then.
	private int id;
	private String table;
	private String assessmentDateColumn;
	private int dataLayersPk;
	private String dateFormat;
	// These dates and times are all plain text; nothing here parses them or checks them against
	// dateFormat and timeFormat.
	private String enddate;
	private String endtime;
	private String lastupdatedate;
	private String shapeType;
	private String shapeDesc;
	private String nameColumn;
	// The primary key column names and their types are each held as one string, not as a list.
	private String primaryKey;
	private String primaryKeyType;
	private String shapelookupcolumn;
	private String shapelookuptable;
	private String sourceTableName;
	// An int, so an unset reference reads as 0 rather than as a missing value.
	private int spatialReference;
	private String startdate;
	private String starttime;
	private String timeFormat;
	private String whereClause;
	// How often the data is copied; the REST tests create a source with 5 and then change it to 30
	// through a PUT that carries only this field.
	private int pollingInterval;
	// The JDBC connection used to read the source table; the tests pass a DB2 URL together with a
	// user and password.
	private String dbUrl;
	private String dbUser;
	private String dbPassword;

	public DataAutoUpdateSchema() {
	}

	// Identity generation means the database assigns the key, so persist needs no id set
	// beforehand.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** The destination table; TABLE is a reserved word. */
	@Column(name = "DEST_TABLE")
	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getAssessmentDateColumn() {
		return assessmentDateColumn;
	}

	public void setAssessmentDateColumn(String assessmentDateColumn) {
		this.assessmentDateColumn = assessmentDateColumn;
	}

	public int getDataLayersPk() {
		return dataLayersPk;
	}

	public void setDataLayersPk(int dataLayersPk) {
		this.dataLayersPk = dataLayersPk;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getLastupdatedate() {
		return lastupdatedate;
	}

	public void setLastupdatedate(String lastupdatedate) {
		this.lastupdatedate = lastupdatedate;
	}

	public String getShapeType() {
		return shapeType;
	}

	public void setShapeType(String shapeType) {
		this.shapeType = shapeType;
	}

	public String getShapeDesc() {
		return shapeDesc;
	}

	public void setShapeDesc(String shapeDesc) {
		this.shapeDesc = shapeDesc;
	}

	public String getNameColumn() {
		return nameColumn;
	}

	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getPrimaryKeyType() {
		return primaryKeyType;
	}

	public void setPrimaryKeyType(String primaryKeyType) {
		this.primaryKeyType = primaryKeyType;
	}

	public String getShapelookupcolumn() {
		return shapelookupcolumn;
	}

	public void setShapelookupcolumn(String shapelookupcolumn) {
		this.shapelookupcolumn = shapelookupcolumn;
	}

	public String getShapelookuptable() {
		return shapelookuptable;
	}

	public void setShapelookuptable(String shapelookuptable) {
		this.shapelookuptable = shapelookuptable;
	}

	public String getSourceTableName() {
		return sourceTableName;
	}

	public void setSourceTableName(String sourceTableName) {
		this.sourceTableName = sourceTableName;
	}

	public int getSpatialReference() {
		return spatialReference;
	}

	public void setSpatialReference(int spatialReference) {
		this.spatialReference = spatialReference;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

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
