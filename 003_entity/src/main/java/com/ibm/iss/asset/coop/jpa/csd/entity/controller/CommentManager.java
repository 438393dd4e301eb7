/*
 * Creates Comment entities and lists the comments attached to a given Bookmark, using an
 * EntityManager passed in by the caller. createComment begins and commits its own transaction only
 * when none is active on that EntityManager; otherwise it joins the caller's and leaves commit and
 * rollback to it. The stored factory feeds only a private helper that opens new EntityManagers.
 */
package com.ibm.iss.asset.coop.jpa.csd.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark;
import com.ibm.iss.asset.coop.jpa.csd.entity.Comment;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

public class CommentManager {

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

    private EntityManagerFactory emf;
    
    public CommentManager() {
        
    }

    public CommentManager(EntityManagerFactory emf) {
        this.emf = emf;
    }
    
    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }
	/**
	 * Throws a RuntimeException when no factory was given; each call opens a new EntityManager
	 * that the caller must close.
	 */
	private EntityManager getEntityManager() {
        if(emf == null) {
            throw new RuntimeException("The EntityManagerFactory is null.  This must be passed in to the constructor or set using the setEntityManagerFactory() method.");
        }
        else {
            return emf.createEntityManager();
        }
	}
	
	public String createComment(EntityManager em, Comment comment) throws Exception {
		String _method = "createComment";
		boolean transactionStarted = em.getTransaction().isActive();
		try
		{
			if (transactionStarted == false)
			{
				em.getTransaction().begin();
			}
			em.persist(comment);
			if (transactionStarted == false)
			{
				em.getTransaction().commit();
			}
			
			return "";
		}
		catch (Exception ex)
		{
			// Rollback happens only for a transaction this method started and that is still
			// active; a rollback failure is logged and replaces the original exception.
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
	
	public Comment getNewComment() {
		Comment comment = new Comment();
		return comment;
	}
	
	/**
	 * Binds the Bookmark entity itself, not its id, as the named query's parameter; no transaction
	 * is started for this read.
	 */
	public List<Comment> getCommentsByBookmark(EntityManager em, Bookmark bookmark) {
		List<Comment> results = null;
		Query query = em.createNamedQuery("getCommentsByBookmark");
		query.setParameter("bookmark", bookmark);
		results = query.getResultList();
		
		return results;
	}
}
