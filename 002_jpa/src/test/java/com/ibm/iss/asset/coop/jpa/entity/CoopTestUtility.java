package com.ibm.iss.asset.coop.jpa.entity;

import com.ibm.iss.asset.coop.jpa.coopt.entity.controller.DatabaseManager;

import java.util.Random;


/**
 * Utility class that can be used to test and manipulate both the Cooperative
 * Objects JPA Entity and Cooperative JPA Entity projects. This class contains:
 * 
 * <ul>
 * <li>A convenience method for getting the database manager object, which will
 * automatically bring up the persistence unit if needed.
 * <li>A set of convenience methods for generating random strings to be used as
 * input for testing. 
 * </ul>
 */
public class CoopTestUtility {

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
	
	public static DatabaseManager dm = null;

	public static String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static String alpha = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * Seeded from the clock, so each run produces different values.
	 */
	public static Random rnd = new Random(System.currentTimeMillis());
	
	/**
	 * Creates an instance of the appropriate persistence unit if it has not been done yet,
	 * and returns a DatabaseManager for that unit.
	 * 
	 * @return The DatabaseManager for the coopt persistence unit.
	 */
	public static DatabaseManager getDatabaseManager() {
		// Opened lazily on the first call. Later calls in the same JVM get this same instance
		// until a test class closes it; then a new one is opened.
		if (dm == null || !dm.getEntityManagerFactory().isOpen()) {
			dm = DatabaseManager.open();

		}

		return dm;

	}
	
	/**
	 * Generate a random string, putting the first character in the string (uppercased per
     * the upper flag) and the rest of the string in lowercase.
	 * 
	 * @param length The desired length of the generated string.
	 * @param upper True if the first character in the string should be uppercase, false
	 * otherwise.
	 * @return A random alphabetic string of the specified length with the 
	 * upper flag applied to the first character in the string.
	 */
	public static String randomString(int length, boolean upper) {
		// Always yields at least one character, even when length is 0 or negative, because the
		// first letter is appended before the loop.
		StringBuffer buf = new StringBuffer();

		if (upper)
			buf.append(ALPHA.charAt(rnd.nextInt(ALPHA.length())));
		else
			buf.append(alpha.charAt(rnd.nextInt(ALPHA.length())));

		// Starts at 1 because the first character is already in place. For example, length 5 gives
		// one leading letter plus 4 lowercase letters.
		for (int i = 1; i < length; i++) {
			buf.append(alpha.charAt(rnd.nextInt(alpha.length())));
		}

		return buf.toString();
	}

	/**
	 * Generate a random string with a length between
	 * 2 and 9 characters, and uppercase the first character according to the
	 * upper flag.
	 * 
	 * @param upper True if the first character in the generated string should
	 * be uppercase, false otherwise.
	 * @return A random alphabetic string with a length between 2 and 9 characters,
	 * with the first character uppercase according to the flag.
	 */
	public static String randomString(boolean upper) {
		// nextInt(8) returns 0 to 7, so adding 2 gives a length of 2 to 9.
		return randomString(rnd.nextInt(8) + 2, upper);
	}

	/**
	 * Constructs a random sentence with the specified number of words, ending
	 * with a period.
	 * 
	 * The length of a "word" is between 2 and 9 characters.
	 * 
	 * @param words The number of words in the sentence.
	 * @return A random sentence.
	 */
	public static String randomSentence(int words) {
		// A count of 0 or 1 still produces one capitalised word. For example, 3 words could give
		// "Abc de fghij."
		StringBuffer buf = new StringBuffer();
		buf.append(randomString(true));

		for (int i = 1; i < words; i++) {
			buf.append(" ");
			buf.append(randomString(false));
		}
		buf.append(".");

		return buf.toString();
	}

	/**
	 * Construct a random URI string for use as a URL or URI reference
	 * 
	 * The current implementation generates random strings of the format
	 * "http://[generated_dns_string]"
	 * 
	 * @return A pseudo-random URI string.
	 */
	public static String randomURI() {
		return new StringBuilder("http://").append(
				CoopTestUtility.randomString(false)).toString();
	}
}
