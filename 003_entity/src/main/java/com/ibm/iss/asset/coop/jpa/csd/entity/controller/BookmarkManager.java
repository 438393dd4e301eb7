/*
 * Persists, updates, deletes and looks up Bookmark entities through an EntityManager that the
 * caller supplies. Each write method either joins a transaction already active on that
 * EntityManager, leaving commit and rollback to the caller, or begins its own and commits it,
 * rolling back on failure. Read methods run named queries or a primary-key find and never touch
 * transactions. The stored factory is read only by a private helper that opens new EntityManagers;
 * the public methods take theirs as an argument.
 */
package com.ibm.iss.asset.coop.jpa.csd.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class BookmarkManager {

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
	 * Set by the constructor or the setter; the no-argument constructor leaves it null until
	 * setEntityManagerFactory is called.
	 */
	private EntityManagerFactory emf;
	
	public BookmarkManager() {
		
	}

	public BookmarkManager(EntityManagerFactory emf) {
		this.emf = emf;
	}
	
	public void setEntityManagerFactory(EntityManagerFactory emf) {
		this.emf = emf;
	}
	/**
	 * Opens a fresh EntityManager on each call and fails fast with a RuntimeException when no
	 * factory has been supplied; the caller owns the result and must close it.
	 */
	private EntityManager getEntityManager() {
	    if(emf == null) {
	        throw new RuntimeException("The EntityManagerFactory is null.  This must be passed in to the constructor or set using the setEntityManagerFactory() method.");
	    }
	    else {
	        return emf.createEntityManager();
	    }
	}
	
	/**
	 * Returns an empty string on success; failures come back as exceptions, not as a message in
	 * the result.
	 */
	public String createBookmark(EntityManager em, Bookmark bookmark) throws Exception {
		String _method = "createBookmark";
		// Captured before any work so the method knows whether it owns the transaction: if the
		// caller already began one, this method neither commits nor rolls back, and the persist
		// becomes part of the caller's unit of work.
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			// persist makes the passed instance itself managed; inside a caller-owned transaction
			// the insert may not reach the database until that transaction flushes or commits.
			em.persist(bookmark);
			if (transactionStarted == false)
			{
				em.getTransaction().commit();
			}
			
			return "";
		}
		catch (Exception ex)
		{
			// Only a transaction this method began is rolled back, and isActive is checked again
			// because a failed commit may already have ended it. If rollback itself throws, that
			// exception is logged and propagated in place of the original one.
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
	
	public String deleteBookmark(EntityManager em, Bookmark bookmark) throws Exception {
		String _method = "deleteBookmark";
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			// merge returns a managed copy, which remove requires, so a detached bookmark from an
			// earlier EntityManager can still be deleted; the caller's reference stays detached.
			bookmark = em.merge(bookmark);
			em.remove(bookmark);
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
	
	public String updateBookmark(EntityManager em, Bookmark bookmark) throws Exception {
		String _method = "updateBookmark";
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			// The managed copy from merge is assigned only to the local parameter, so the caller's
			// object is not made managed and later changes to it are not tracked.
			bookmark = em.merge(bookmark);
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
	
	public Bookmark getNewBookmark() {
		Bookmark bookmark = new Bookmark();
		return bookmark;
	}
	
	/**
	 * Returns null when no Bookmark has this primary key.
	 */
	public Bookmark findBookmarkById(EntityManager em, int id) {
		Bookmark bookmark = null;
		bookmark = em.find(Bookmark.class, id);
		return bookmark;
	}

	/**
	 * Runs the named query with the user parameter bound; results are not paged, so the whole
	 * match set is loaded at once.
	 */
	public List<Bookmark> getBookmarksByUserScopeAllContext(EntityManager em, String user) {
		List<Bookmark> results = null;
		Query query = em.createNamedQuery("getBookmarksByUserScopeAllContext");
		query.setParameter("user", user);
		results = query.getResultList();
		return results;
	}

	public List<Bookmark> getBookmarksByUserScopeNoContext(EntityManager em, String user) {
		List<Bookmark> results = null;
		Query query = em.createNamedQuery("getBookmarksByUserScopeNoContext");
		query.setParameter("user", user);
		results = query.getResultList();
		
		return results;
	}
	
	public List<Bookmark> getBookmarksByContextOrUserScope(EntityManager em, String context, String user) {
		List<Bookmark> results = null;
		Query query = em.createNamedQuery("getBookmarksByContextOrUserScope");
		query.setParameter("context", context);
		query.setParameter("user", user);
		results = query.getResultList();
		
		return results;
	}
	
	public List<Bookmark> getBookmarksByContext(EntityManager em, String context) {
		List<Bookmark> results = null;
		Query query = em.createNamedQuery("getBookmarksByContext");
		query.setParameter("context", context);
		results = query.getResultList();
		
		return results;
	}
	
	/**
	 * executeUpdate needs an active transaction, hence the same begin-if-needed logic as the
	 * single-entity methods. The deleted row count is discarded, and because bulk query operations
	 * bypass the persistence context, Bookmark instances already loaded in this EntityManager are
	 * not removed from it.
	 */
	public void deleteBookmarksByLayerId(EntityManager em, int layerId) throws Exception {
        String _method = "deleteBookmarksByLayerId";
        boolean transactionStarted = em.getTransaction().isActive();
        try
        {
            if (transactionStarted == false)
            {
                em.getTransaction().begin();
            }
            Query query = em.createNamedQuery("deleteBookmarksByLayer");
            query.setParameter("layerId", layerId);
            query.executeUpdate();
            if (transactionStarted == false)
            {
                em.getTransaction().commit();
            }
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
	
}
