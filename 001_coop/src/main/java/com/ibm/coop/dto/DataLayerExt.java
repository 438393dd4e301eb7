/*
 * Extends the DataLayer transfer object with a dimension flag, a container of filter and
 * information attribute lists, and a list of ResourceAccessPK keys. The copy constructor lifts six
 * base fields from an existing DataLayer and leaves the extension fields at their defaults (false
 * and null) for the caller to fill.
 */
package com.ibm.coop.dto;

import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK;

import java.util.List;

public class DataLayerExt extends DataLayer {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * Pairs the two attribute lists; the getters return the stored lists themselves, so callers
	 * that modify them modify this container.
	 */
	public static class AttributeContainer { 
		List<FilterAttribute> filter;
		List<InfoAttribute> information;
		public List<FilterAttribute> getFilter() {
			return filter;
		}
		public void setFilter(List<FilterAttribute> filter) {
			this.filter = filter;
		}
		public List<InfoAttribute> getInformation() {
			return information;
		}
		public void setInformation(List<InfoAttribute> information) {
			this.information = information;
		}
	}
	
	private boolean dimension;
	private AttributeContainer attributes;
	private List<ResourceAccessPK> resourceAccessList;
	
	public DataLayerExt() {
		
	}
	
	/**
	 * Only these six fields are copied, by plain assignment, so any object references are shared
	 * with dl rather than cloned.
	 */
	public DataLayerExt(DataLayer dl) {
		this.dateRange = dl.dateRange;
		this.description = dl.description;
		this.layerId = dl.layerId;
		this.layerSource = dl.layerSource;
		this.name =  dl.name;
		this.type = dl.type;
	}
	
	
	public boolean isDimension() { return dimension; }
	public void setDimension(boolean dimension) { this.dimension = dimension; }
	public AttributeContainer getAttributes() { return attributes; }
	public void setAttributes(AttributeContainer attributes) { this.attributes = attributes; }
	public List<ResourceAccessPK> getResourceAccessList() {
		return resourceAccessList;
	}
	public void setResourceAccessList(List<ResourceAccessPK> resourceAccessList) {
		this.resourceAccessList = resourceAccessList;
	}
}
