package com.ibm.iss.asset.coop.rest;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.UResourceBundle;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.common.exceptions.ISSSecurityException;
import com.ibm.iss.common.i18n.ISSResourceMgr;
import com.ibm.iss.common.security.Security;
import com.ibm.websphere.security.auth.WSSubject;

import java.text.FieldPosition;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Miscellaneous REST API utilties.
 */
public class RestUtil {
    public static final String COPYRIGHT = "Coop_1.0\n" + "\n" + "Licensed Materials - Property of IBM\n" + "\n" + "\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved\n" + "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                           "IBM Corp.\n" + "\n";

	private final static CoopLogger logger = CoopLogger.singleton();

	/**
	 * Get the list of groups of which the user is a member.
	 *
	 * @return The list of groups
	 */
	public static Set<String> getGroups() {
		final String methodName = "getGroups";

		Set<String> groups = null;

		try {
			String user = WSSubject.getCallerPrincipal();
			Security sec = Security.singleton();
			groups = sec.getUserGroups(user);
		}
		catch (ISSSecurityException e) {
			logger.exception(RestUtil.class, methodName, e);
		}

		// This stays null when the security lookup throws, so callers must check for null.
		return groups;
	}

	/**
	 * Format a date according to the locale.
	 *
	 * @param milliseconds The date to format, in milliseconds
	 * @param locales The language in which to display the date
	 * @return The formatted date
	 */
	public static String formatDate(long milliseconds, List<Locale> locales) {
		// Default parts if not provided
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);

		// Use the requested parts
		if (locales.size() > 0) {
			df = DateFormat.getDateInstance(DateFormat.MEDIUM, locales.get(0));
			tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, locales.get(0));
		}

		// Format date/time in requested locale
		Date d = new Date(milliseconds);
		StringBuffer dsb = new StringBuffer();
		// The value is read by Date as milliseconds since the epoch. The date and time parts are
		// joined by one space.
		dsb = df.format(d, dsb, new FieldPosition(0));
		dsb.append(" ");
		dsb = tf.format(d, dsb, new FieldPosition(0));

		return dsb.toString();
	}

	/**
	 * Returns the key as a prefix, so key "X" gives "X: <text>". A null or empty locale list falls
	 * back to the default locale.
	 */
	public static String getMessage(List<Locale> locales, String key) {
		UResourceBundle coopRb = null;

		if (locales != null && locales.size() > 0) {
			coopRb = ISSResourceMgr.getBundleInstance(ULocale.forLocale(locales.get(0)),
					"com.ibm.iss.asset.coop.resources.Messages");
		} else {
			coopRb = ISSResourceMgr.getBundleInstance(ULocale.getDefault(), "com.ibm.iss.asset.coop.resources.Messages");
		}
		return key + ": " + coopRb.getString(key);
	}

	/**
	 * Same lookup as getMessage, but returns the bundle text without the key prefix.
	 */
	public static String getString(List<Locale> locales, String key) {
		UResourceBundle coopRb = null;

		if (locales != null && locales.size() > 0) {
			coopRb = ISSResourceMgr.getBundleInstance(ULocale.forLocale(locales.get(0)),
					"com.ibm.iss.asset.coop.resources.Messages");
		} else {
			coopRb = ISSResourceMgr.getBundleInstance(ULocale.getDefault(), "com.ibm.iss.asset.coop.resources.Messages");
		}
		return coopRb.getString(key);
	}

	/**
	 * Generate a JSON string representing the object.
	 *
	 * @param obj The object to convert
	 * @return The JSON string representing the object.
	 */
	public static String toJson(Object obj) {
		final String methodName = "toJson";

		ObjectMapper om = new ObjectMapper();
		// NON_NULL leaves null fields out of the generated JSON.
		om.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		try {
			return om.writeValueAsString(obj);
		} catch (Exception e) {
			logger.exception(RestUtil.class, methodName, e);
			// Any serialization failure reaches the client as a 500 RestException.
			throw new RestException(500, e.getLocalizedMessage());
		}
	}

	/**
	 * Generate a UTF-8 formated JSON string representing the object.
	 *
	 * @param obj The object to convert
	 * @return The JSON string representing the object.
	 */
	public static byte[] toUTF8Json(Object obj) throws Exception {
		// UTF-8 is supported by every JVM, so the encoding lookup itself does not fail.
		return toJson(obj).getBytes("UTF-8");
	}
}
