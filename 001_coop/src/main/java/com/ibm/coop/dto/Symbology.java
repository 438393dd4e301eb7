package com.ibm.coop.dto;

/**
 * How a data layer is drawn: type 1 is image data (a data URL), 2 an image URL, 3 line and fill
 * colors; 0 means the layer has none.
 */
public class Symbology {

	private int symbolId;
	private int layerId;
	private int type;
	private String data;
	private String lineColor;
	private String fillColor;

	public int getSymbolId() {
		return symbolId;
	}
	public void setSymbolId(int symbolId) {
		this.symbolId = symbolId;
	}

	public int getLayerId() {
		return layerId;
	}
	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}

	public String getLineColor() {
		return lineColor;
	}
	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public String getFillColor() {
		return fillColor;
	}
	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}
}
