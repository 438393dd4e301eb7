/*
 * Stand-in for the platform model's system property manager, over the factory it is given.
 */
package com.ibm.iss.icoc.model.jpa.controller;

import com.ibm.iss.icoc.model.jpa.Sysprop;
import com.ibm.iss.icoc.model.jpa.SyspropPK;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class SyspropManager {

	private final EntityManagerFactory emf;

	public SyspropManager(EntityManagerFactory emf) {
		this.emf = emf;
	}

	/** All properties of a realm; an empty list when it has none. */
	public List<Sysprop> getSyspropById_realm(String realm) {
		EntityManager em = emf.createEntityManager();
		try {
			return em.createNamedQuery("getSyspropById_realm", Sysprop.class).setParameter("realm", realm).getResultList();
		} finally {
			em.close();
		}
	}

	/** The property, or null when there is none. */
	public Sysprop findSyspropByPrimaryKey(String realm, String subject, String name) {
		EntityManager em = emf.createEntityManager();
		try {
			return em.find(Sysprop.class, new SyspropPK(realm, subject, name));
		} finally {
			em.close();
		}
	}

	public Sysprop updateSysprop(Sysprop sysprop) {
		EntityManager em = emf.createEntityManager();
		try {
			em.getTransaction().begin();
			Sysprop merged = em.merge(sysprop);
			em.getTransaction().commit();
			return merged;
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}
}
