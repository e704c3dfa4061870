package org.wellevia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Gets connections from a DataSource found through JNDI and keeps one open connection until close.
 */
public class RemoteConnector implements Connector {

	/** *
	 * Connection object.
	 */
	private Connection m_con;
	/** *	 
	 * Lookup name used for JNDI connection to Application Server.
	 */
	private String m_lookupName;

	/**
	 * Nothing is looked up here; the name is only resolved when the first connection is made.
	 */
	public RemoteConnector(String lookupName) {
		m_lookupName = lookupName;
	}

	/**
	 * Close a connection.
	 */
	public void close() throws SQLException {
		if (m_con != null) {
			m_con.close();
		}
		m_con = null;
	}

	/**
	 * Obtain a connection. This method will always return the same connection 
	 * until it is closed.
	 * @return a JDBC Connection object
	 */
	public Connection getConnection() throws SQLException {
		if (m_con == null)
			m_con = createConnection();
		return m_con;
	}

	/** *
	 * Return the username that is used for a connection.
	 */
	public String getUser() {
		// The user is only known once connected; it is null before that and when the metadata
		// cannot be read.
		if (m_con == null) {
			return null;
		} else {
			try {
				return m_con.getMetaData().getUserName();
			} catch (SQLException sqex) {
				return null;
			}
		}
	}

	/**
	 * A new lookup runs each time a connection is made. Naming failures become a SQLException
	 * without the cause.
	 */
	private Connection createConnection() throws SQLException {
		try {
			InitialContext context = new InitialContext();
			DataSource ds = (DataSource) context.lookup(m_lookupName);
			context.close();
			return ds.getConnection();
		} catch (NamingException nex) {
			throw new SQLException("Could not connect to database");
		}
	}

	/** *
	 * Clone this Connector.
	 */
	public Object clone() {
		// Only the lookup name is copied, so the copy opens its own connection.
		return new RemoteConnector(m_lookupName);
	}

}
