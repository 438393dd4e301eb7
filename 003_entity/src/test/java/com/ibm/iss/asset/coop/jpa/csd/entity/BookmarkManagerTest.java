/*
 * Exercises BookmarkManager and CommentManager against a real database. Each test builds a
 * Bookmark with random text and user and fixed scope, layer and fact values, stores it, checks it
 * can be found, then deletes it and checks it is gone. All tests in the class share one
 * DatabaseManager, obtained before the first test and closed after the last, and each test takes
 * its own EntityManager from it. Every lookup uses obj.getId(), so the tests depend on creation
 * writing the generated id back into the passed object.
 */
package com.ibm.iss.asset.coop.jpa.csd.entity;

import com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.CommentManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.DatabaseManager;

import java.util.List;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookmarkManagerTest {

	public static final String COPYRIGHT = "Coop_1.0\n" + "\n" + "Licensed Materials - Property of Example Co.\n" + "\n" + "\n"
			+ "(C) Copyright Example Co. 2013 All Rights Reserved\n" + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Co.\n" + "\n";

	/**
	 * Static so that it outlives individual test instances: JUnit creates a new instance for each
	 * test method, but the manager is obtained once per class.
	 */
	private static DatabaseManager dm = null;

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Reuses the utility's manager if its factory is still open, otherwise opens a new one, so
		// a class that runs after another does not get a closed factory.
		dm = CoopTestUtility.getDatabaseManager();
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		dm.close();
	}

	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {

	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {

	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager#createBookmark(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark)}
	 * .
	 */
	@Test
	public final void testCreateFindDeleteObject() throws Throwable {
		EntityManager em = dm.getEntityManager();
		BookmarkManager bmgr = new BookmarkManager();
		Bookmark obj = new Bookmark();
		obj.setText(CoopTestUtility.randomString(500, true));
		obj.setUser(CoopTestUtility.randomString(false));
		obj.setScope("P");
		obj.setLayerId(18000);
		obj.setFactId(1000);
		bmgr.createBookmark(em, obj);
		// This lookup relies on createBookmark having set obj's id.
		Bookmark foundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNotNull("Should have found an object", foundObj);
		bmgr.deleteBookmark(em, obj);
		// After the delete, the same id must yield null rather than a stale object.
		Bookmark notFoundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNull("Should have not found an object", notFoundObj);
	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager#createBookmark(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark)}
	 * .
	 */
	@Test
	public final void testCreateFindDeleteObjectWithComments() throws Throwable {
		EntityManager em = dm.getEntityManager();
		BookmarkManager bmgr = new BookmarkManager();
		CommentManager cmgr = new CommentManager();
		Bookmark obj = new Bookmark();
		obj.setText(CoopTestUtility.randomString(500, true));
		obj.setUser(CoopTestUtility.randomString(false));
		obj.setScope("P");
		obj.setLayerId(18000);
		obj.setFactId(1000);
		bmgr.createBookmark(em, obj);
		// Creation is never set here because Comment maps that column as not insertable, so its
		// value comes from the database.
		Comment c = cmgr.getNewComment();
		c.setBookmark(obj);
		c.setUser(CoopTestUtility.randomString(false));
		c.setText(CoopTestUtility.randomString(500, true));
		cmgr.createComment(em, c);
		Bookmark foundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNotNull("Should have found an object", foundObj);
		// Runs the named query ordered by creation. A freshly created bookmark has exactly the one
		// comment just stored, so a size of 1 and matching text are expected.
		List<Comment> foundComments = cmgr.getCommentsByBookmark(em, foundObj);
		Assert.assertNotNull(foundComments);
		Assert.assertEquals(1, foundComments.size());
		Assert.assertEquals(c.getText(), foundComments.get(0).getText());
		// The bookmark is deleted while a comment still references it; the test checks only that
		// the bookmark itself is gone.
		bmgr.deleteBookmark(em, obj);
		Bookmark notFoundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNull("Should have not found an object", notFoundObj);
	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager#createBookmark(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark)}
	 * .
	 */
	public final void testCreateObjectLongText() throws Throwable {
		EntityManager em = dm.getEntityManager();
		BookmarkManager bmgr = new BookmarkManager();
		Bookmark obj = new Bookmark();
		obj.setText(CoopTestUtility.randomString(2500, true));
		obj.setUser(CoopTestUtility.randomString(false));
		obj.setScope("P");
		obj.setLayerId(18000);
		obj.setFactId(1000);
		bmgr.createBookmark(em, obj);
		Bookmark foundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNotNull("Should have found an object", foundObj);
		bmgr.deleteBookmark(em, obj);
		Bookmark notFoundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNull("Should have not found an object", notFoundObj);
	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager#getBookmarksByContextOrUserScope}
	 * .
	 */
	@Test
	public final void testCreateFindDeleteObjectWithContext() throws Throwable {
		EntityManager em = dm.getEntityManager();
		BookmarkManager bmgr = new BookmarkManager();
		Bookmark obj = new Bookmark();
		obj.setText(CoopTestUtility.randomString(500, true));
		obj.setUser(CoopTestUtility.randomString(false));
		obj.setScope("P");
		obj.setLayerId(18000);
		obj.setFactId(1000);
		obj.setContext(CoopTestUtility.randomString(false));
		bmgr.createBookmark(em, obj);
		// The user argument is prefixed with "X" so it differs from the bookmark's user, which
		// leaves the random context as the only value the bookmark can match on.
		List<Bookmark> bookmarks = bmgr.getBookmarksByContextOrUserScope(em, obj.getContext(), "X" + obj.getUser());
		boolean found = false;
		for (Bookmark b : bookmarks) {
			// Ids are compared rather than objects, so a match works whether or not the list holds
			// the same instance as obj.
			if (b.getId() == obj.getId()) {
				found = true;
				break;
			}
		}
		Assert.assertTrue("Bookmark not found in db", found);
		bmgr.deleteBookmark(em, obj);
		Bookmark notFoundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNull("Should have not found an object", notFoundObj);
	}

	/**
	 * Test method for
	 * {@link com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager#createBookmark(javax.persistence.EntityManager, com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark)}
	 * .
	 */
	@Test
	public final void testCreateFindDeleteAllObject() throws Throwable {
		EntityManager em = dm.getEntityManager();
		BookmarkManager bmgr = new BookmarkManager();
		Bookmark obj = new Bookmark();
		obj.setText(CoopTestUtility.randomString(500, true));
		obj.setUser(CoopTestUtility.randomString(false));
		obj.setScope("P");
		obj.setLayerId(18000);
		obj.setFactId(1000);
		bmgr.createBookmark(em, obj);
		Bookmark foundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNotNull("Should have found an object", foundObj);
		// Removes every bookmark with layer 18000, not only obj, and the other tests use the same
		// layer.
		bmgr.deleteBookmarksByLayerId(em, 18000);
		// A fresh EntityManager keeps the lookup from being answered by objects the old one
		// already holds, such as foundObj.
		dm.closeEntityManager(em);
		em = dm.getEntityManager();
		Bookmark notFoundObj = bmgr.findBookmarkById(em, obj.getId());
		Assert.assertNull("Should have not found an object", notFoundObj);
	}

}
