package com.ibm.coop.utility;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.common.constants.CoopConstants;
import com.ibm.iss.icoc.model.jpa.SyspropPK;
import com.ibm.iss.icoc.model.jpa.cache.SyspropCache;

////////////////////////////////////////////////////////////////////////////
// Class for fetching parameter information from the Syspropcache.
// The values are read once, when the class is initialized.
////////////////////////////////////////////////////////////////////////////
public final class ParameterConfig {
    public static final String COPYRIGHT =
            "Coop_1.0\n\n" +
            "Licensed Materials - Property of IBM\n\n\n" +
            "(C) Copyright IBM Corp. 2013 All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";
    
   	// Standard CoopLogger to handle trace and exceptions.
   	private static final CoopLogger logger = CoopLogger.singleton();
   	
    public static int defaultSR;
    public static String STATWS_URL; 
    
    static{
    	SyspropCache syspropCache = null;
    	try {
            syspropCache = SyspropCache.singleton();
    	} catch(Throwable t) {
    		logger.exception(ParameterConfig.class, "<init>", t);
    	}
    	// Default SRS for STATWS. 
     	defaultSR = getInteger(syspropCache, new SyspropPK("STAT", "*", "DefaultSRS"),
                       CoopConstants.DEFAULT_DEFAULT_SRS);
    	// The default STATWS URL. 
     	STATWS_URL = "http://localhost:10039/STATWS/rest";
     	if (syspropCache != null) {
     		STATWS_URL = (String) syspropCache.getAsType(new SyspropPK("COOP", "*", "STATUrl"), STATWS_URL);
     	}
     }
    
    // Fetches an Integer parameter from the syspropcache, falling back to the default value.
    private static int  getInteger(SyspropCache syspropCache, SyspropPK key, Integer defaultValue) {
    	int result = defaultValue;
    	try {
    		if (null != syspropCache) {
    			result = (Integer) syspropCache.getAsType(key, defaultValue);
    		}
    	} catch(Throwable t) {
    		logger.exception(ParameterConfig.class, "getInteger", t);
    	}
    	return result;
    }
}
