package com.ibm.iss.asset.coop.jpa.coopt.entity.controller;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ResourceManager {

	/** Copyright */
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/** Logger */
	private static final CoopLogger logger = CoopLogger.singleton();

	/**
	 * Updates the specified Resource object in the database.
	 * 
	 * @param em EntityManager object
	 * @param resource Resource object
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String updateResource (EntityManager em, Resource resource) throws Exception {
		String _method = "updateResource";

		// Joins a transaction the caller already has open, and commit and rollback then stay with
		// the caller.
		boolean transactionStarted = em.getTransaction ().isActive ();
		try {
			if (!transactionStarted)
				em.getTransaction ().begin ();

			// The managed copy from merge is not returned, so the caller's object stays detached.
			resource = em.merge (resource);

			if (!transactionStarted)
				em.getTransaction ().commit ();
			return "";
		} catch (Exception ex) {
			// Rolls back only a transaction begun here. A failing rollback is logged and replaces
			// the original exception.
			if (!transactionStarted) {
				try {
					if (em.getTransaction ().isActive ()) {
						em.getTransaction ().rollback ();
					}
				}
				catch (Exception e) {
					logger.exception (this, _method, e);
					throw e;
				}
			}
			throw ex;
		}
	}
	
	/**
	 * Returns an empty Resource object.
	 * 
	 * @return Resource
	 */
	public Resource getNewResource() {
	    Resource resource = new Resource();
	    return resource;
	}

	/**
	 * Creates a new Resource object in the database.
	 * 
	 * @param em EntityManager object
	 * @param resource Resource object
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String createResource (EntityManager em, Resource resource) throws Exception {
		String _method = "createResource";

		boolean transactionStarted = em.getTransaction ().isActive ();
		try {
			if (!transactionStarted)
				em.getTransaction ().begin ();

			// Unlike merge, persist makes the passed object itself managed.
			em.persist (resource);

			if (!transactionStarted)
				em.getTransaction ().commit ();
			return "";
		} catch (Exception ex) {
			if (!transactionStarted) {
				try {
					if (em.getTransaction ().isActive ()) {
						em.getTransaction ().rollback ();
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
	 * Removes the specified Resource object from the database.
	 * 
	 * @param em EntityManager object
	 * @param resource Resource object
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String deleteResource (EntityManager em, Resource resource) throws Exception {
		String _method = "deleteResource";

		boolean transactionStarted = em.getTransaction ().isActive ();
		try {
			if (!transactionStarted)
				em.getTransaction ().begin ();

			// Merges first because remove() accepts only managed instances.
			resource = em.merge (resource);
			em.remove (resource);

			if (!transactionStarted)
				em.getTransaction ().commit ();
			return "";
		} catch (Exception ex) {
			if (!transactionStarted) {
				try {
					if (em.getTransaction ().isActive ()) {
						em.getTransaction ().rollback ();
					}
				}
				catch (Exception e) {
					logger.exception (this, _method, e);
					throw e;
				}
			}
			throw ex;
		}
	}

	/**
	 * Retrieve a Resource object by its unique id field.
	 * @param em EntityManager object
	 * @param id int id value for Resource id field
	 * @return Resource Returns matching Resource from the database,
	 * or null if no matching object found.
	 */
	public Resource findResourceById (EntityManager em, int id) {
		Resource resource = null;

		// The int id is boxed to Integer as the primary key, and null is returned when no row
		// matches.
		resource = em.find (Resource.class, id);

		return resource;
	}

	/**
	 * Retrieve a list of Resource objects by the specified name.
	 * @param em EntityManager object
	 * @param resourceName String name for Resource
	 * @return List<Resource> Returns a List of matching Resource 
	 * 			   objects from the database, or empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<Resource> findResourceByName (EntityManager em, String resourceName) {
		List<Resource> results = null;

		Query query = em.createNamedQuery ("findResourceByName");
		query.setParameter ("resourceName", resourceName);

		results = query.getResultList ();

		return results;
	}

	/**
	 * Retrieve all Resource objects returned by the getAllResources query. 
	 * @param em EntityManager object
	 * @return List<Resource> Returns a List of 
	 * 			   Resource objects from the database, or empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<Resource> getAllResources (EntityManager em) {

		List<Resource> results = null;

		Query query = em.createNamedQuery ("getAllResources");

		results = query.getResultList ();

		return results;
	}
	
	/**
	 * Given a set of ResourceAccess objects for a Resource, 
	 * remove the existing ResourceAccess objects from the Resource 
	 * and replace with the new set of ResourceAccess objects.
	 * 
	 * @param em EntityManager object
	 * @param resource Resource object
	 * @param newRAs Set<ResourceAccess>
	 * @return String Returns empty string if successful.
	 * @throws Exception Throws exception of any error occurs 
	 * 					 starting/committing a JPA transaction
	 */
	public String replaceResourceAccesses(EntityManager em, Resource resource, Set<ResourceAccess> newRAs) throws Exception {
		String _method = "replaceResourceAccesses";

		// Joins an active transaction if the caller has one. The delete and create calls below
		// also join it, so every change here commits or rolls back as one unit.
		boolean transactionStarted = em.getTransaction ().isActive ();
		try {
			if (!transactionStarted)
				em.getTransaction().begin();

			ResourceAccessManager raMgr = new ResourceAccessManager();
			
			// The entries removed are the ones held by the given Resource object, not a fresh
			// query. A row missing from this set is left in place.
			Set<ResourceAccess> dbRAs = resource.getResourceAccesses(); 
			// Existing entries are deleted before the new set is created.
			for (ResourceAccess dbRA : dbRAs) {
				raMgr.deleteResourceAccess(em, dbRA);
			}
			
			for (ResourceAccess newRA : newRAs) {
				raMgr.createResourceAccess(em, newRA);
			}
			
			// The resource itself is merged after its access entries change, in the same
			// transaction.
			resource = em.merge(resource);

			if (!transactionStarted)
				em.getTransaction ().commit ();
			return "";
		} catch (Exception ex) {
			if (!transactionStarted) {
				try {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
				}
				catch (Exception e) {
					logger.exception(this, _method, e);
					throw e;
				}
			}
			throw ex;
		}
		
	}
	
	
}
