/*
 * Maps a row of the RESOURCES table to a JPA entity, found by name through findResourceByName or
 * listed sorted by name through getAllResources. Because @Id sits on a getter, the provider uses
 * property access, reading and writing each column through these get and set pairs. The grants are
 * the inverse side of a one-to-many link that ResourceAccess owns.
 */
package com.ibm.iss.asset.coop.jpa.coopt.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * The persistent class for the RESOURCES database table: a named thing that access is granted
 * to. Removing a resource removes its grants.
 */
@Entity
@Table(name="RESOURCES")
@NamedQueries({
		// JPQL names the property resourceName, not the column RESOURCE_NAME; the caller must bind
		// the resourceName parameter.
		@NamedQuery(name="findResourceByName", query="SELECT r FROM Resource r WHERE r.resourceName = :resourceName"),
		@NamedQuery(name="getAllResources", query="SELECT r FROM Resource r ORDER BY r.resourceName")
})
public class Resource implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	private String resourceName;

	private String displayName;

	// Starts as an empty set, so a new resource never returns null here. Adding to it alone writes
	// nothing, because mappedBy makes ResourceAccess.resource the owning side.
	private Set<ResourceAccess> resourceAccesses = new HashSet<ResourceAccess>();

	public Resource() {
	}

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ID")
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	@Column(name="RESOURCE_NAME")
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	@Column(name="DISPLAY_NAME")
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	//bi-directional one-to-many association to ResourceAccess
	@JsonIgnore
	@OneToMany(mappedBy="resource", cascade=CascadeType.REMOVE)
	public Set<ResourceAccess> getResourceAccesses() {
		// JsonIgnore keeps this set out of JSON output, so a resource is serialized without its
		// grants.
		return resourceAccesses;
	}
	public void setResourceAccesses(Set<ResourceAccess> resourceAccesses) {
		this.resourceAccesses = resourceAccesses;
	}
}
