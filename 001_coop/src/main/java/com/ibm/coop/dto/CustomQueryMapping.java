package com.ibm.coop.dto;

/**
 * One attribute filter of a custom query on a data layer. A layer queried without a filter has
 * one mapping whose attribute name is empty.
 */
public class CustomQueryMapping {

	private int id;
	private int customQueryId;
	private int dataLayerId;
	private String attributeName = "";
	private String operator = "";
	private String attributeValue = "";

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

	public int getDataLayerId() {
		return dataLayerId;
	}
	public void setDataLayerId(int dataLayerId) {
		this.dataLayerId = dataLayerId;
	}

	public String getAttributeName() {
		return attributeName;
	}
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getAttributeValue() {
		return attributeValue;
	}
	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
}
