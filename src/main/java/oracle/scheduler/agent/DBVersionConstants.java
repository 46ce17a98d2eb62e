/*
 * Holds string constants for a database release: the two dotted version strings at the top of each
 * group and, below each, its components one field at a time.
 */
package oracle.scheduler.agent;

/*------------------------------------------------------------------------------
 *  
 *  Version constants of the database release.
 *  
 *------------------------------------------------------------------------------*/
class DBVersionConstants
{
	public static final String VERSION = "19.0.0.0.0";
	public static final String MAJORVSN = "19";
	public static final String MINORVSN = "0";
	public static final String MIDTIERVSN = "0";
	public static final String PATCHMAJORVSN = "0";
	public static final String PATCHMINORVSN = "0";
	
	/**
	 * Equals the "19.3.0.0.0" string that DBRegistrationInfo.load requires before it reads salt,
	 * iteration and key-length properties. It differs from VERSION only in its second field, which
	 * VSNRU holds.
	 */
	public static final String VERSIONFULL = "19.3.0.0.0";
	public static final String VSNMAJ = "19";
	public static final String VSNRU = "3";
	public static final String VSNRUR = "0";
	public static final String VSNINC = "0";
	public static final String VSNEXT = "0";
}
