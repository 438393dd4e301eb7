package com.ibm.coop.dto;

/**
 * An attribute of a data layer that its data can be filtered by; an enumerated one offers its
 * distinct values.
 */
public class FilterAttribute {

	private int id;
	private int layerId;
	private String attributeName;
	private String displayName;
	private boolean enumerated;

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

	public boolean isEnumerated() {
		return enumerated;
	}
	public void setEnumerated(boolean enumerated) {
		this.enumerated = enumerated;
	}
}
