/*
 * Stand-in for the platform's resource manager: ICU4J bundles from the classpath.
 */
package com.ibm.iss.common.i18n;

import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.UResourceBundle;

public class ISSResourceMgr {

	public static UResourceBundle getBundleInstance(ULocale locale, String baseName) {
		return UResourceBundle.getBundleInstance(baseName, locale, Thread.currentThread().getContextClassLoader());
	}
}
