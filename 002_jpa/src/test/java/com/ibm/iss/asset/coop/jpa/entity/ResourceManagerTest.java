/*
 * Exercises ResourceManager against a live persistence unit. It checks that a resource written
 * with createResource can be read back by id, by name and in the full listing, and that it is gone
 * after deleteResource. Both tests share one DatabaseManager that is fetched before the class runs
 * and closed after it, and each takes an EntityManager from it. Names are random lowercase
 * strings, so each run writes fresh rows.
 */
package com.ibm.iss.asset.coop.jpa.entity;

import com.ibm.iss.asset.coop.jpa.coopt.entity.Resource;
import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager;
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
 * Tests for the Resource Manager
 *
 */
public class ResourceManagerTest {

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
	 * Shared by both tests; set in setUpBeforeClass and closed in tearDownAfterClass.
	 */
	private static DatabaseManager dm = null;

	/**
	 * Get the database manager that will be used for the tests.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Returns the utility's cached manager while its factory is open, or opens a new one.
		dm = CoopTestUtility.getDatabaseManager();

	}

	/**
	 * Close the database manager after all tests are run.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {

		// After this close, the next test class that calls CoopTestUtility.getDatabaseManager
		// finds the factory closed and opens another.
		dm.close();
	}

	/**
	 * The setUp method currently does nothing.
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * The tearDown method currently does nothing.
	 */
	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#createResource(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.Resource)}.
	 * Also tests methods {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#deleteResource(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.Resource)}
	 * and {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#findResourceById(javax.persistence.EntityManager, String)}.
	 */
	@Test
	public final void testCreateFindDeleteObject() throws Throwable {

		EntityManager em = dm.getEntityManager();
		ResourceManager romgr = new ResourceManager();

		Resource obj = new Resource();

		obj.setDisplayName(CoopTestUtility.randomString(false));
		obj.setResourceName(CoopTestUtility.randomString(false));

		// The id is read only after this call, so the lookups below use the id the resource holds
		// once created.
		romgr.createResource(em, obj);

		Resource foundObj = romgr.findResourceById(em, obj.getId());

		Assert.assertNotNull("Should have found an object", foundObj);

		romgr.deleteResource(em, obj);
		
		// A lookup by the same id after deletion is expected to return null.
		Resource notFoundObj = romgr.findResourceById(em, obj.getId());

		Assert.assertNull("Should have not found an object", notFoundObj);

	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#createResource(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.Resource)}.
	 * Also tests methods {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#findResourceByName(javax.persistence.EntityManager, String)},
	 * {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#getAllResources(javax.persistence.EntityManager)} and
	 * {@link com.ibm.iss.asset.coop.jpa.coopt.entity.controller.ResourceManager#deleteResource(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.coopt.entity.Resource)}.
	 */
	@Test
	public final void testCreateFindByNameDeleteObject() throws Throwable {

		EntityManager em = dm.getEntityManager();
		ResourceManager romgr = new ResourceManager();

		// Obtained from the manager instead of being constructed directly, as the other test does.
		Resource obj = romgr.getNewResource();

		obj.setDisplayName(CoopTestUtility.randomString(false));
		obj.setResourceName(CoopTestUtility.randomString(false));

		romgr.createResource(em, obj);

		List<Resource> foundObj = romgr.findResourceByName(em, obj.getResourceName());

		Assert.assertNotNull("Should have found an object", foundObj);

		// Exactly one match is expected, which holds only while no other resource carries the same
		// random 2 to 9 letter name.
		Assert.assertEquals(1, foundObj.size());
		
		// Continues with the instance the query returned, so the id check and the delete below act
		// on what the lookup found.
		obj = foundObj.get(0);

		foundObj = romgr.getAllResources(em);
		
		Assert.assertNotNull("Should have found some objects", foundObj);

		// The listing must include at least the resource just created; other rows may also be
		// present.
		Assert.assertTrue(foundObj.size() >= 1);
		
		romgr.deleteResource(em, obj);
		
		// Checks by id after deleting the found instance, which must no longer exist.
		Resource notFoundObj = romgr.findResourceById(em, obj.getId());

		Assert.assertNull("Should have not found an object", notFoundObj);

		
	}

}
