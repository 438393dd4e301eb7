/*
 * Carries one data layer as a plain bean with no checks. Every text field starts null and layerId
 * starts 0 until set. The symbology is a separate Symbology object held by reference.
 */
package com.ibm.coop.dto;

/**
 * A data layer: its name, type, source, the resource (service URL or view) its data comes from,
 * its date range and symbology. DataLayerExt copies the base fields directly.
 */
public class DataLayer {

	protected int layerId;
	protected String name;
	protected String description;
	protected String type;
	/**
	 * The bean property is named source, not layerSource: getSource and setSource read and write
	 * this field, so anything that works by property names sees source.
	 */
	protected String layerSource;
	/**
	 * For a layer created by a data source import, the REST tests expect this to be V_ followed by
	 * the destination table name in upper case.
	 */
	protected String resource;
	protected String dateRange;
	protected Symbology symbology;
	protected String modificationTime;

	public int getLayerId() {
		return layerId;
	}
	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return layerSource;
	}
	public void setSource(String source) {
		this.layerSource = source;
	}

	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getDateRange() {
		return dateRange;
	}
	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public Symbology getSymbology() {
		return symbology;
	}
	public void setSymbology(Symbology symbology) {
		this.symbology = symbology;
	}

	public String getModificationTime() {
		return modificationTime;
	}
	public void setModificationTime(String modificationTime) {
		this.modificationTime = modificationTime;
	}
}
