/*
 * Pairs the numeric id of a layer type with its name, as a plain bean with no checks.
 */
package com.ibm.coop.dto;

/**
 * A type of data layer.
 */
public class LayerType {

	private int typeId;
	private String typeName;

	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
