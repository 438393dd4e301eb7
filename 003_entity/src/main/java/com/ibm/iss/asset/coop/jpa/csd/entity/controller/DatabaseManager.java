/*
 * Owns one EntityManagerFactory per instance, built from a persistence unit when open() is called,
 * and hands out a single reusable EntityManager from it. open() and close() keep a process-wide
 * count of live instances, and close() shuts every EntityManager this instance created before
 * closing the factory. Both constructors are private, so instances come only from open() and
 * should be ended with close().
 */
package com.ibm.iss.asset.coop.jpa.csd.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ColumnResult;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.SqlResultSetMapping;

@SqlResultSetMapping(name="NextSequence", columns={@ColumnResult(name="NEXTVAL")})

public class DatabaseManager {
    
	public static final String COPYRIGHT = 
    "Coop_1.0\n" +
    "\n" +
    "Licensed Materials - Property of Examplesoft\n" +
    "\n" +
    "\n" +
    "(C) Copyright Examplesoft Inc. 2013 All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "Examplesoft Inc.\n" +
    "\n";

	private static final CoopLogger logger = CoopLogger.singleton();

    private EntityManagerFactory emf = null;
    // Shared by all instances: incremented in open and decremented in close only while the factory
    // is still open, so calling close twice lowers it once; opening two managers and closing one
    // leaves 1.
    private static int dbmCount = 0;
    private EntityManager em = null;
    // Every EntityManager created by getEntityManager, so close can shut down ones the caller
    // never closed.
    private List<EntityManager> mgrs = new ArrayList<EntityManager>();
	
	private DatabaseManager() {
	    this("asset_coop_jpa_csd");
	}
	
	private DatabaseManager(String persUnit) {
	    if(emf == null) {
	        emf = Persistence.createEntityManagerFactory(persUnit);
	    }
	}
	
	/*
	 * This is the main method of using this class
	 */
	public static DatabaseManager open() {
	    String methodName = "open";
	    synchronized (DatabaseManager.class) {
	        dbmCount++;
	    }
	    logger.trace(DatabaseManager.class, methodName, "DatabaseManager count is "+dbmCount);
	    return new DatabaseManager();
	}
	public static synchronized int getFactoryCount() {
	    return dbmCount;
	}
	public EntityManagerFactory getEntityManagerFactory() {
	    return emf;
	}
	public void close() {
	    String methodName = "close";
	    if(emf != null && emf.isOpen()) {
	        synchronized (DatabaseManager.class) {
	            dbmCount--;
	        }
	        // Removal happens in a second pass because removing from mgrs while iterating over it
	        // would throw ConcurrentModificationException.
	        ArrayList<EntityManager> toRemove = new ArrayList<EntityManager>();
	        for(EntityManager em : mgrs) {
	            if(em != null && em.isOpen()) {
	                em.close();
	            }
	            toRemove.add(em);
	        }
	        for(EntityManager em : toRemove) {
	            mgrs.remove(em);
	        }
	        emf.close();
	        logger.trace(DatabaseManager.class, methodName, "DatabaseManager count is "+dbmCount);
	    }
	}
	// Reads the next value of a database sequence through a native query on the cached
	// EntityManager, which stays open afterwards.
	public int getNextSequence() {
		EntityManager em = this.getEntityManager();
		Query query = em.createNativeQuery("SELECT nextval FOR coop.coop_seq FROM sysibm.sysdummy1");
		Integer val = (Integer) query.getSingleResult();
		return val.intValue();
	}
	// Reuses one EntityManager per DatabaseManager, creating a new one when none is open.
	public EntityManager getEntityManager() {
	    String methodName = "getEntityManager";
	    if(em == null || !em.isOpen()) {
	        em = emf.createEntityManager();
	        mgrs.add(em);
	        logger.trace(DatabaseManager.class, methodName, "EntityManager count is "+mgrs.size());
	    }
	    return em;
	}
	
	// Also drops the manager from mgrs; closing the cached one makes the next getEntityManager
	// call create a new one.
	public void closeEntityManager(EntityManager em) {
	    if(em != null && em.isOpen()) {
	        em.close();
	        mgrs.remove(em);
	    }
	}
}
