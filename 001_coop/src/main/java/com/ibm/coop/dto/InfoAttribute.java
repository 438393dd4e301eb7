/*
 * Describes one information-template attribute of a layer as a plain bean; the REST export lists
 * these under attributes.information with the same attributeName, displayName and distribution
 * keys.
 */
package com.ibm.coop.dto;

/**
 * An attribute of a data layer shown in its information template; a distribution attribute is
 * also charted.
 */
public class InfoAttribute {

	private int id;
	/**
	 * The id of the data layer this attribute belongs to; several attributes may share it.
	 */
	private int layerId;
	private String attributeName;
	private String displayName;
	private boolean distribution;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getLayerId() {
		return layerId;
	}
	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isDistribution() {
		return distribution;
	}
	public void setDistribution(boolean distribution) {
		this.distribution = distribution;
	}
}
