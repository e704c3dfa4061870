package org.wellevia.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface used for obtaining connections to databases.
 *
 */
public interface Connector extends Cloneable {

	/**
	 * Obtain connection. Calling this method several times should always 
	 * return the same connection.
	 */
	public Connection getConnection() throws SQLException;

	/**
	 * Close connection. it is not expected that the connection is long-lived so 
	 * after this method, getConnection should return a new connection or null.
	 */
	public void close() throws SQLException;

	/** *
	 * Return the username that is used for a connection.
	 */
	public String getUser();

	/**
	 * Clone this Connector.
	 */
	public Object clone();

}
