package com.ibm.iss.asset.coop.jpa.csd.entity;

import com.ibm.iss.asset.coop.jpa.csd.entity.controller.DatabaseManager;

import java.util.Random;


public class CoopTestUtility {

    public static final String COPYRIGHT =
            "Coop_1.0\n"
                    + "\n"
                    + "Licensed Materials - Property of Example Co.\n"
                    + "\n"
                    + "\n"
                    + "(C) Copyright Example Co. 2013 All Rights Reserved\n"
                    + "\n"
                    + "US Government Users Restricted Rights - Use, duplication or\n"
                    + "disclosure restricted by GSA ADP Schedule Contract with\n"
                    + "Example Co.\n" + "\n";
    public static DatabaseManager dm = null;
    public static String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static String alpha = "abcdefghijklmnopqrstuvwxyz";
    public static Random rnd = new Random(System.currentTimeMillis());

    /**
     * Always emits at least one character, because the first is added before the loop. A len of 0
     * or less still gives one letter, and a len of 5 gives the first letter plus four lowercase
     * letters.
     */
    public static String randomString(int len, boolean capitalize) {
        StringBuffer buf = new StringBuffer();
        // First character is capital if requested
        if (capitalize) {
            buf.append(ALPHA.charAt(rnd.nextInt(ALPHA.length())));
        } else {
            buf.append(alpha.charAt(rnd.nextInt(ALPHA.length())));
        }
        for (int i = 1; i < len; i++)
            buf.append(alpha.charAt(rnd.nextInt(alpha.length())));
        return buf.toString();
    }

    public static DatabaseManager getDatabaseManager() {
        // A test class closes the shared manager when it ends; the next one gets a new manager
        if (dm == null || !dm.getEntityManagerFactory().isOpen()) {
            dm = DatabaseManager.open();
        }
        return dm;
    }

    public static String randomString(boolean capitalize) {
        // nextInt(8) returns 0 to 7, so words are 2 to 9 characters long.
        return randomString((rnd.nextInt(8) + 2), capitalize);
    }

    /**
     * Spaces go only between words and a period ends the result. For 3 words this gives a form
     * like "Abc de fgh.", while 0 or 1 word gives a single capitalized word and a period.
     */
    public static String randomSentence(int words) {
        StringBuffer buf = new StringBuffer();
        buf.append(randomString(true));
        if (words > 1) {
            buf.append(" ");
        }
        for (int i = 1; i < words; i++) {
            buf.append(randomString(false));
            if ((i + 1) < words) {
                buf.append(" ");
            }
        }
        buf.append(".");
        return buf.toString();
    }

    public static String randomURI() {
        return new StringBuilder().append("http://").append(randomString(false)).toString();
    }
}
