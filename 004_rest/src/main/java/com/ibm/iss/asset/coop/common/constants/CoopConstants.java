package com.ibm.iss.asset.coop.common.constants;

/**
 * Constants shared by the Coop parts.
 */
public class CoopConstants {

	/** Spatial reference used when the setting STAT/*&#47;DefaultSRS is absent: WGS 84 */
	public static final int DEFAULT_DEFAULT_SRS = 4326;
}
