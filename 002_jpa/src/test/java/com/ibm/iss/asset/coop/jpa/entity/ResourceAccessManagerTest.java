/*
 * Exercises ResourceAccessManager against a live persistence unit by taking access rows through
 * create, lookup and delete. One DatabaseManager is fetched before the tests and closed after
 * them. Each test takes an EntityManager from it and builds fresh managers. Every access row hangs
 * off a newly created Resource whose id is part of the composite key. So the resource is created
 * first and deleted last in a finally block.
 */
package com.ibm.iss.asset.coop.jpa.entity;

import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess;
import com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager;

import java.util.List;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test the ResourceAccessManager class.
 *
 */
public class ResourceAccessManagerTest {

	public static final String COPYRIGHT = "Coop_1.0\n"
			+ "\n"
			+ "Licensed Materials - Property of Acme\n"
			+ "\n"
			+ "\n"
			+ "(C) Copyright Acme Ltd. 2013 All Rights Reserved\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Acme Ltd.\n" + "\n";
	/**
	 * Set once in setUpBeforeClass and shared by every test in this class; closed in
	 * tearDownAfterClass.
	 */
	private static DatabaseManager dm = null;
	

	/**
	 * Get the database manager that will be used for the tests.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// CoopTestUtility hands back its cached manager while that manager's factory is still
		// open, and otherwise opens a new one.
		dm = CoopTestUtility.getDatabaseManager();

	}

	/**
	 * Close the database manager after all tests are run.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {

		// Closing here leaves the factory closed, so the next test class that calls
		// CoopTestUtility.getDatabaseManager gets a freshly opened manager.
		dm.close();

	}

	/**
	 * The setUp method currently does nothing.
	 */@Before
	public void setUp() throws Exception {
	}

	 /**
	  * The tearDown method currently does nothing.
	  */
	@After
	public void tearDown() throws Exception {
	}/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager#createResourceAccess(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess)}.
	 * Also tests methods {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager#findResourceAccessByPrimaryKey(javax.persistence.EntityManager, String, String, String)} and {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager#deleteResourceAccess(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess)}.
	 */
	@Test
	public final void testCreateFindDeleteObject() throws Throwable {
		EntityManager em = dm.getEntityManager();
		ResourceManager romgr = new ResourceManager();
		ResourceAccessManager ramgr = new ResourceAccessManager();
		
		Resource createdResource = new Resource();
		createdResource.setDisplayName(CoopTestUtility.randomString(false));
		createdResource.setResourceName(CoopTestUtility.randomString(false));
		
		// The resource is persisted before the access row because the access key built below takes
		// this resource's id.
		romgr.createResource(em, createdResource);
		
		try{
		
		ResourceAccess ra = ramgr.getNewResourceAccess();
		
		// Composite key: type U, a random lowercase identity of 2 to 9 letters, and the parent
		// resource id, read after createResource.
		ResourceAccessPK pk = new ResourceAccessPK("U", CoopTestUtility.randomString(false), createdResource.getId());
		
		ra.setId(pk);
		ra.setResource(createdResource);
		
		ramgr.createResourceAccess(em, ra);
		
		ResourceAccess foundObj = ramgr.findResourceAccessByPrimaryKey(em, pk.getType(), pk.getIdentity(), pk.getResourceId());
		
		Assert.assertNotNull("Should have found the object we just created", foundObj);
		
		ramgr.deleteResourceAccess(em, foundObj);
		
		// The same key lookup after deletion is expected to come back null.
		foundObj = ramgr.findResourceAccessByPrimaryKey(em, pk.getType(), pk.getIdentity(), pk.getResourceId());
		
		Assert.assertNull("Should not have found the object we just created", foundObj);
		
		}finally{
			 // Runs even when an assertion or call above fails, so the parent resource is still
			 // removed at the end.
			 romgr.deleteResource(em, createdResource);
		}
	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager#getResourceAccessByIdentity(javax.persistence.EntityManager, String, String)}
	 * Also tests method {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager#createResourceAccess(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess)}
	 * and {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceAccessManager#deleteResourceAccess(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess)}.
	 */
	@Test
	public final void testCreateFindByIdentityDeleteObject() throws Throwable {
		EntityManager em = dm.getEntityManager();
		ResourceManager romgr = new ResourceManager();
		ResourceAccessManager ramgr = new ResourceAccessManager();
		
		Resource createdResource = new Resource();
		createdResource.setDisplayName(CoopTestUtility.randomString(false));
		createdResource.setResourceName(CoopTestUtility.randomString(false));
		
		romgr.createResource(em, createdResource);
		
		String user = CoopTestUtility.randomString(false);
		
		try{
		
		ResourceAccess ra = ramgr.getNewResourceAccess();
		
		// The identity is kept in user so the by-identity lookup below can query the same type and
		// identity pair.
		ResourceAccessPK pk = new ResourceAccessPK("U", user, createdResource.getId());
		
		ra.setId(pk);
		ra.setResource(createdResource);
		
		ramgr.createResourceAccess(em, ra);
		
		
		List<ResourceAccess> foundObj = ramgr.getResourceAccessByIdentity(em, "U", user);
		Assert.assertNotNull("Should have found the object we just created", foundObj);
		// Exactly one row is expected, so no other access row of type U may carry this random
		// identity.
		Assert.assertEquals(1, foundObj.size());
		
		ramgr.deleteResourceAccess(em, foundObj.get(0));
		
		foundObj = ramgr.getResourceAccessByIdentity(em, "U", user);
		
		// Checked through size(), so the lookup is expected to return an empty list, not null,
		// when nothing matches.
		Assert.assertTrue("Should not have found the object we just created", foundObj.size() == 0);

		
		}finally{
			 romgr.deleteResource(em, createdResource);
		}
	}

}
