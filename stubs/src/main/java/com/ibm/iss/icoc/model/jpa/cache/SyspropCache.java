/*
 * Stand-in for the platform model's system property cache: every property of unit
 * icoc_model_jpa, read once on first use.
 */
package com.ibm.iss.icoc.model.jpa.cache;

import com.ibm.iss.icoc.model.jpa.Sysprop;
import com.ibm.iss.icoc.model.jpa.SyspropPK;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class SyspropCache {

	private static SyspropCache instance;

	private final Map<SyspropPK, Sysprop> props = new HashMap<SyspropPK, Sysprop>();

	private SyspropCache() {
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("icoc_model_jpa");
		try {
			EntityManager em = emf.createEntityManager();
			for (Sysprop p : em.createQuery("SELECT s FROM Sysprop s", Sysprop.class).getResultList()) {
				props.put(p.getId(), p);
			}
			em.close();
		} finally {
			emf.close();
		}
	}

	public static synchronized SyspropCache singleton() {
		if (instance == null) {
			instance = new SyspropCache();
		}
		return instance;
	}

	/**
	 * The stored value of the property converted to the class of the default, or the default when
	 * the property is absent or its value does not fit.
	 */
	public Object getAsType(SyspropPK key, Object defaultValue) {
		Sysprop p = props.get(key);
		if (p == null || p.getValue() == null) {
			return defaultValue;
		}
		Object value = convert(defaultValue.getClass().getSimpleName(), p.getValue());
		return value == null ? defaultValue : value;
	}

	/** The value of the property as its own type, or null when the value does not fit that type. */
	public static Object convertValueToType(Sysprop sysprop) {
		return sysprop.getValue() == null ? null : convert(sysprop.getType(), sysprop.getValue());
	}

	private static Object convert(String type, String value) {
		String v = value.trim();
		try {
			if ("Integer".equals(type)) {
				return Integer.valueOf(v);
			} else if ("Long".equals(type)) {
				return Long.valueOf(v);
			} else if ("Double".equals(type)) {
				return Double.valueOf(v);
			} else if ("Boolean".equals(type)) {
				return "true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v) ? Boolean.valueOf(v) : null;
			} else if ("String".equals(type)) {
				return value;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}
}
