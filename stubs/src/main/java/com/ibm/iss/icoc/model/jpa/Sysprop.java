/*
 * Stand-in for the platform model's system property (table SYSPROP, unit icoc_model_jpa): a
 * value stored as text with the name of its type (String, Integer, Long, Double or Boolean).
 */
package com.ibm.iss.icoc.model.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "SYSPROP")
@NamedQuery(name = "getSyspropById_realm", query = "SELECT s FROM Sysprop s WHERE s.id.realm = :realm")
public class Sysprop implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private SyspropPK id;

	@Column(name = "TYPE")
	private String type;

	@Column(name = "DESCRIPTION")
	private String description;

	@Column(name = "VALUE")
	private String value;

	public SyspropPK getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
