package com.ibm.coop.dto;

/**
 * Where the data of a data layer comes from: esri (a map service) or a statistics service source.
 */
public class LayerSource {

	private int sourceId;
	private String sourceName;

	public int getSourceId() {
		return sourceId;
	}
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
