/*
 * Stand-in for the platform model's system property key: realm, subject and name.
 */
package com.ibm.iss.icoc.model.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class SyspropPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "REALM")
	private String realm;

	@Column(name = "SUBJECT")
	private String subject;

	@Column(name = "NAME")
	private String name;

	public SyspropPK() {
	}

	public SyspropPK(String realm, String subject, String name) {
		this.realm = realm;
		this.subject = subject;
		this.name = name;
	}

	public String getRealm() {
		return realm;
	}

	public String getSubject() {
		return subject;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SyspropPK)) {
			return false;
		}
		SyspropPK other = (SyspropPK) o;
		return String.valueOf(realm).equals(String.valueOf(other.realm)) && String.valueOf(subject).equals(String.valueOf(other.subject))
				&& String.valueOf(name).equals(String.valueOf(other.name));
	}

	@Override
	public int hashCode() {
		return (realm + "/" + subject + "/" + name).hashCode();
	}
}
