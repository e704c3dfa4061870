package org.wellevia.data.sql;

/**
 * Helper functions for solving common data problems when storing in sql DB
 */
public class SqlDataHelper
{
	/**
	 * Y for true, N for false; the inverse of getBoolean.
	 */
	public static final String getYesNo(boolean value)
	{
		return (value ? "Y" : "N");
	}
	
	/**
	 * Only "Y" in either case, after trimming, is true. A null argument throws.
	 */
	public static final boolean getBoolean(String s)
	{
		return s.trim().equalsIgnoreCase("Y");
	}
}
