package com.ibm.iss.asset.coop.jpa.coopt.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ResourceAccessManager {

	/** Copyright */
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/** Logger */
	private static final CoopLogger logger = CoopLogger.singleton();

	/**
	 * Creates a new ResourceAccess object in the database.
	 * 
	 * @param em EntityManager object
	 * @param resourceAccess ResourceAccess object
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String createResourceAccess(EntityManager em, ResourceAccess resourceAccess) throws Exception {
		String _method = "createResourceAccess";

		// If the caller already has a transaction active, this method joins it. It then neither
		// commits nor rolls back, and leaves both to the caller.
		boolean transactionStarted = em.getTransaction().isActive();
		try {
			if (!transactionStarted)
				em.getTransaction().begin();

			em.persist(resourceAccess);

			if (!transactionStarted)
				em.getTransaction().commit();
			
			return "";
		} catch (Exception ex) {
			// Rolls back only a transaction begun here. If the rollback itself fails, that failure
			// is logged and thrown in place of the original exception.
			if (!transactionStarted) {
				try {
					if (em.getTransaction().isActive()) {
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

	/**
	 * Removes the specified ResourceAccess object from the database.
	 * 
	 * @param em EntityManager object
	 * @param resourceAccess ResourceAccess object
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String deleteResourceAccess(EntityManager em, ResourceAccess resourceAccess) throws Exception {
		String _method = "deleteResourceAccess";

		boolean transactionStarted = em.getTransaction().isActive();
		try {
			if (!transactionStarted)
				em.getTransaction().begin();

			// remove() needs a managed instance, so a detached object is merged into this manager
			// first and the managed copy is removed.
			resourceAccess = em.merge(resourceAccess);
			em.remove(resourceAccess);

			if (!transactionStarted)
				em.getTransaction().commit();
			
			return "";
		} catch (Exception ex) {
			if (!transactionStarted) {
				try {
					if (em.getTransaction().isActive()) {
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

	/**
	 * Updates the specified ResourceAccess object in the database.
	 * 
	 * @param em EntityManager object
	 * @param resourceAccess ResourceAccess object
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String updateResourceAccess(EntityManager em, ResourceAccess resourceAccess) throws Exception {
		String _method = "updateResourceAccess";

		try {
			// Always begins its own transaction, so it must not be called while one is active on
			// this manager, or EntityTransaction.begin() throws IllegalStateException.
			em.getTransaction().begin();

			// The managed copy from merge is not returned, so the caller's object stays detached.
			resourceAccess = em.merge(resourceAccess);

			em.getTransaction().commit();
			return "";
		} catch (Exception ex) {
			try {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
			} catch (Exception e) {
				logger.exception(this, _method, e);
				throw e;
			}
			throw ex;
		}
	}
	
	/**
	 * Returns a new empty ResourceAccess object, 
	 * with its primary key set to a new empty ResourceAccessPK object.
	 * 
	 * @return ResourceAccess
	 */
	public ResourceAccess getNewResourceAccess() {
	    ResourceAccess resourceAccess = new ResourceAccess();
	    // The key object is set up front so its fields can be filled in before the entity is
	    // persisted.
	    ResourceAccessPK id = new ResourceAccessPK();
	    resourceAccess.setId(id);
	    return resourceAccess;
	}
	
	/**
	 * Finds and returns a ResourceAccess object that has a primary key 
	 * matching the provided values.
	 * 
	 * @param em EntityManager object
	 * @param type String identity type
	 * @param identity String identity name
	 * @param resourceId Resource.id (resource id)
	 * @return ResourceAccess object or null (if no such ResourceAccess exists)
	 */
	public ResourceAccess findResourceAccessByPrimaryKey(EntityManager em, String type, String identity, int resourceId) {
	    ResourceAccess resourceAccess = null;

	    // The composite key is type, identity and resource id. find returns null when no row
	    // matches.
	    ResourceAccessPK pk = new ResourceAccessPK();
	    pk.setType(type);
	    pk.setIdentity(identity);
	    pk.setResourceId(resourceId);

	    resourceAccess = em.find(ResourceAccess.class, pk);

	    return resourceAccess;
	}

	/**
	 * Returns a List of ResourceAccess objects by identity type and identity name.
	 * 
	 * @param em EntityManager object
	 * @param id_type String
	 * @param id_identity String
	 * @return List<ResourceAccess>
	 */
	@SuppressWarnings("unchecked")
	public List<ResourceAccess> getResourceAccessByIdentity(EntityManager em, String id_type, String id_identity) {
		List<ResourceAccess> results = null;

		Query query = em.createNamedQuery("getResourceAccessByIdentity");
		// These parameter names must match the ones declared by the named query.
		query.setParameter("id_type", id_type);
		query.setParameter("id_identity", id_identity);

		results = query.getResultList();

		return results;
	}
	
	/**
	 * Removes all existing ResourceAccess entries by identity (identity type and identity name)
	 * and replaces them with the new provided list of ResourceAccess objects.
	 * 
	 * @param em EntityManager object
	 * @param type String identity type
	 * @param identity String identity name
	 * @param newRAs Set<ResourceAccess> set of new ResourceAccess's
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String replaceResourceAccessesByIdentity(EntityManager em, String type, String identity, Set<ResourceAccess> newRAs) throws Exception {
		String _method = "replaceResourceAccessesByIdentity";

		try {
			// Begins its own transaction, so none may be active on entry. The delete and create
			// calls below see it active and do not commit, so all removals and inserts commit or
			// roll back together.
			em.getTransaction().begin();
			
			List<ResourceAccess> dbRAs = getResourceAccessByIdentity(em, type, identity);
			for (ResourceAccess dbRA : dbRAs) {
				deleteResourceAccess(em, dbRA); 
			}
			
			// With an empty set, this only removes every existing entry for the identity.
			for (ResourceAccess newRA : newRAs) {
				createResourceAccess(em, newRA);
			}
			
			em.getTransaction().commit();
			return "";
		} catch (Exception ex) {
			try {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
			} catch (Exception e) {
				logger.exception(this, _method, e);
				throw e;
			}
			throw ex;
		}

	}
	
	
}
