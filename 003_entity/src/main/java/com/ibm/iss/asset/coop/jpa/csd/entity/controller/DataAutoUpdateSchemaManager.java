/*
 * Provides create, update, delete, primary-key lookup and list queries for DataAutoUpdateSchema
 * entities, working on an EntityManager the caller supplies. The three write methods share one
 * transaction rule: if the EntityManager already has an active transaction they join it and leave
 * the outcome to the caller, otherwise they begin, commit and, on failure, roll back their own.
 * The query methods run named queries without any transaction handling. The factory field is read
 * only by a private helper that opens new EntityManagers.
 */
package com.ibm.iss.asset.coop.jpa.csd.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.csd.entity.DataAutoUpdateSchema;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class DataAutoUpdateSchemaManager {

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

    /**
     * Null after the no-argument constructor until setEntityManagerFactory supplies one.
     */
    private EntityManagerFactory emf;
	
	public DataAutoUpdateSchemaManager() {
	    
	}

	public DataAutoUpdateSchemaManager(EntityManagerFactory emf) {
        this.emf = emf;
    }
    
    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }
	private EntityManager getEntityManager() {
        if(emf == null) {
            throw new RuntimeException("The EntityManagerFactory is null.  This must be passed in to the constructor or set using the setEntityManagerFactory() method.");
        }
        else {
            return emf.createEntityManager();
        }
	}
	
	/**
	 * Returns an empty string when the insert succeeds or is queued in the caller's transaction;
	 * any failure is rethrown.
	 */
	public String createDataAutoUpdateSchema(EntityManager em, DataAutoUpdateSchema dataAutoUpdateSchema) throws Exception {
		String _method = "createDataAutoUpdateSchema";
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			em.persist(dataAutoUpdateSchema);
			if (transactionStarted == false)
			{
				em.getTransaction().commit();
			}
			
			return "";
		}
		catch (Exception ex)
		{
			if (transactionStarted == false)
			{
				try {
					if (em.getTransaction().isActive())
					{
						em.getTransaction().rollback();
					}
				} catch (Exception e) {
					logger.exception(this, _method, e);
					throw e;
				}
			}
			throw ex;
		}
    }
	
	public String deleteDataAutoUpdateSchema(EntityManager em, DataAutoUpdateSchema dataAutoUpdateSchema) throws Exception {
		String _method = "deleteDataAutoUpdateSchema";
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			// remove accepts only managed instances, so the argument is merged first; this lets a
			// detached object loaded through another EntityManager be deleted.
			dataAutoUpdateSchema = em.merge(dataAutoUpdateSchema);
			em.remove(dataAutoUpdateSchema);
			if (transactionStarted == false)
			{
				em.getTransaction().commit();
			}
			
			return "";
		}
		catch (Exception ex)
		{
			// Only a self-started transaction is rolled back, and only if still active, since a
			// failed commit may have ended it already; if rollback throws, that error is logged
			// and thrown instead of ex.
			if (transactionStarted == false)
			{
				try {
					if (em.getTransaction().isActive())
					{
						em.getTransaction().rollback();
					}
				} catch (Exception e) {
					logger.exception(this, _method, e);
					throw e;
				}
			}
			throw ex;
		}
    }
	
	public String updateDataAutoUpdateSchema(EntityManager em, DataAutoUpdateSchema dataAutoUpdateSchema) throws Exception {
		String _method = "updateDataAutoUpdateSchema";
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			// The managed copy returned by merge is kept only locally; the caller's instance stays
			// detached and its later edits are not saved.
			dataAutoUpdateSchema = em.merge(dataAutoUpdateSchema);
			if (transactionStarted == false)
			{
				em.getTransaction().commit();
			}
			
			return "";
		}
		catch (Exception ex)
		{
			if (transactionStarted == false)
			{
				try {
					if (em.getTransaction().isActive())
					{
						em.getTransaction().rollback();
					}
				} catch (Exception e) {
					logger.exception(this, _method, e);
					throw e;
				}
			}
			throw ex;
		}
	}
	
	public DataAutoUpdateSchema getNewDataAutoUpdateSchema() {
		DataAutoUpdateSchema dataAutoUpdateSchema = new DataAutoUpdateSchema();
		return dataAutoUpdateSchema;
	}
	
	/**
	 * Returns null if no row has this id.
	 */
	public DataAutoUpdateSchema findDataAutoUpdateSchemaById(EntityManager em, int id) {
		DataAutoUpdateSchema dataAutoUpdateSchema = null;
		dataAutoUpdateSchema = em.find(DataAutoUpdateSchema.class, id);
		return dataAutoUpdateSchema;
	}

	/**
	 * Loads every row matched by the named query into one list, without paging.
	 */
	public List<DataAutoUpdateSchema> getAllDataAutoUpdateSchema(EntityManager em) {
		List<DataAutoUpdateSchema> results = null;
		Query query = em.createNamedQuery("getAllDataAutoUpdateSchema");
		results = query.getResultList();
		return results;
	}

	/**
	 * Binds the given table name to the named query's table parameter.
	 */
	public List<DataAutoUpdateSchema> getDataAutoUpdateSchemaByDestTable(EntityManager em, String table) {
		List<DataAutoUpdateSchema> results = null;
		Query query = em.createNamedQuery("getDataAutoUpdateSchemaByDestTable");
		query.setParameter("table", table);
		results = query.getResultList();
		
		return results;
	}
}
