package com.ibm.iss.asset.coop.jpa.coopt.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ColumnResult;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.SqlResultSetMapping;

/**
 * Declares a one-column result mapping named NextSequence for native queries whose result column
 * is NEXTVAL.
 */
@SqlResultSetMapping(name = "NextSequence", columns = { @ColumnResult(name = "NEXTVAL") })
public class DatabaseManager {

	/** Copyright */
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/** Logger */
	private static final CoopLogger logger = CoopLogger.singleton();
	
	/** Entity Manager Factory */
	private EntityManagerFactory emf = null;

	/** DatabaseManager Count */
	private static int dbmCount = 0;

	/** Entity Manager */
	private EntityManager em = null;

	/** List of Entity Managers */
	private List<EntityManager> mgrs = new ArrayList<EntityManager> ();

	/**
	 * Constructor that uses the default persistence unit
	 */
	private DatabaseManager () {
		// Every instance made by open() uses this persistence unit, and each instance builds its
		// own factory.
		this ("asset_coop_jpa_coopt");
	}

	/**
	 * Constructor that creates a new Entity Manager Factory from the specified
	 * persistence.xml unit:
	 * @param persUnit String
	 */
	private DatabaseManager (String persUnit) {
		if (emf == null) {
			emf = Persistence.createEntityManagerFactory (persUnit);
		}
	}

	/**
	 * Return an instance of this Database Manager
	 * @return DatabaseManager
	 */
	static public DatabaseManager open () {
		final String methodName = "open";
		// Counts open managers across all instances. close() decrements it only while the factory
		// is open, so a second close() leaves it unchanged.
		synchronized (DatabaseManager.class) {
			dbmCount++;
		}
		logger.trace (DatabaseManager.class, methodName, "DatabaseManager count is " + dbmCount);
		return new DatabaseManager ();
	}

	/**
	 * Return the count of this Database Manager
	 * @return int
	 */
	static public synchronized int getFactoryCount () {
		return dbmCount;
	}

	/**
	 * Return the entity manager factory
	 * @return EntityManagerFactory
	 */
	public EntityManagerFactory getEntityManagerFactory () {
		return this.emf;
	}

	/**
	 * Close the entity manager factory
	 */
	public void close () {
		final String methodName = "close";
		if (emf != null && emf.isOpen ()) {
			synchronized (DatabaseManager.class) {
				dbmCount--;
			}
			// Managers are collected first and removed after the loop, since removing from mgrs
			// while iterating it would throw ConcurrentModificationException.
			ArrayList<EntityManager> toRemove = new ArrayList<EntityManager> ();
			for (EntityManager em : mgrs) {
				if (em != null && em.isOpen ()) {
					em.close ();
				}
				toRemove.add (em);
			}
			for (EntityManager el : toRemove) {
				mgrs.remove (el);
			}
			emf.close ();
			logger.trace (DatabaseManager.class, methodName, "DatabaseManager count is " + dbmCount);
		}
	}

	/**
	 * Get the next value in the COOP sequence.
	 * @return int
	 */
	public int getNextSequence () {
		EntityManager em = getEntityManager ();

		// DB2 sequence syntax. Each call consumes one sequence value, even if the caller never
		// uses it.
		Query query = em.createNativeQuery ("SELECT nextval FOR coop.coop_seq FROM sysibm.sysdummy1");
		// Throws ClassCastException if the driver returns the value as another numeric type.
		Integer val = (Integer) query.getSingleResult ();
		return val.intValue ();
	}

	/**
	 * Get an Entity Manager object.
	 * @return EntityManager object
	 */
	public EntityManager getEntityManager () {
		final String methodName = "getEntityManager";
		// Reuses the cached manager until it is closed. Each new one is added to mgrs so close()
		// can close it.
		if (em == null || !em.isOpen ()) {
			em = emf.createEntityManager ();
			mgrs.add (em);
			logger.trace (DatabaseManager.class, methodName, "EntityManager count is " + mgrs.size ());
		}
		return em;
	}

	/**
	 * Closes the provided EntityManager.
	 * @param em EntityManager to close
	 */
	public void closeEntityManager(EntityManager em) {
		// An already closed manager is not removed from mgrs here; close() removes it later.
		if (em != null && em.isOpen()) {
			em.close();
			mgrs.remove(em);
		}
	}

}
