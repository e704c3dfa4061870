package org.wellevia.sql;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.wellevia.loader.DynamicClassLoader;

/**
 * LocalConnector class<br>
 * This class implements the Connector interface.
 *
 */
public class LocalConnector implements Connector {

	/** *
	 * Connection object.
	 */
	private Connection m_con;
	/** *	 
	 * Connection string used for JDBC connection.
	 */
	protected String m_url;
	/** *
	 * Database driver
	 */
	protected Driver m_driver;
	/** *
	 * Additional connection properties
	 */
	protected Properties m_info;

	/**
	 * Leaves every field null; a subclass must call init before getConnection or getUser is used.
	 */
	protected LocalConnector() {
	}

	/**
	 * Creates a new LocalConnector
	 * @param driver the JDBC driver
	 * @param url the database connection string
	 * @param user the username used to connect to the database
	 * @param password the password of the user
	 */
	public LocalConnector(String driver, String url, String user, String password) {
		init(null, driver, url, user, password);
	}

	/**
	 * Creates a new LocalConnector
	 * @param classpath the path to the JDBC driver
	 * @param driver the JDBC driver
	 * @param url the database connection string
	 * @param user the username used to connect to the database
	 * @param password the password of the user
	 */
	public LocalConnector(String classpath, String driver, String url, String user, String password) {
		init(classpath, driver, url, user, password);
	}

	/**
	 * Obtain a connection. This method will always return the same connection 
	 * until it is closed.
	 * @return a JDBC Connection object
	 */
	public Connection getConnection() throws SQLException {
		if (m_driver == null) {
			throw new SQLException("Cannot find driver");
		}
		// Under JDBC, connect returns null when the driver does not accept the URL. m_con then
		// stays null and the next call tries again.
		if (m_con == null) {
			m_con = m_driver.connect(m_url, m_info);
		}
		return m_con;
	}

	/**
	 * Close a connection.
	 */
	public void close() throws SQLException {
		// If close throws, m_con keeps the old connection and getConnection keeps returning it.
		if (m_con != null) {
			m_con.close();
		}
		m_con = null;
	}

	/**
	 * Loading errors are only printed. m_driver then stays null, so getConnection later throws
	 * "Cannot find driver". Properties rejects null values, so user and password must not be null.
	 */
	protected void init(String classPath, String driver, String url, String user, String password) {
		m_url = url;
		m_info = new Properties();
		m_info.setProperty("user", user);
		m_info.setProperty("password", password);

		URL[] path = null;

		if (classPath != null) {
			path = makeClassPath(classPath);
		}
		try {
			Class clazz = DynamicClassLoader.loadClass(driver, path);
			m_driver = (Driver) clazz.newInstance();
		} catch (ClassNotFoundException ce) {
			System.err.println(ce.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Return the username that is used for a connection.
	 */
	public String getUser() {
		String s = m_info.getProperty("user");
		// The test for "oracle" is case-sensitive, and only then is the user upper-cased.
		if (m_url.indexOf("oracle") != -1) {
			return s.toUpperCase();
		} else {
			return s;
		}
	}

	/**
	 * Return the name of the database to which this connector is or will connect.
	 */
	public String getDbName() {
		if (m_url != null) {
			int start = m_url.lastIndexOf('/') + 1;
			if (start == 0) {
				start = m_url.lastIndexOf(":") + 1;
			}
			return m_url.substring(start);
		} else {
			return null;
		}
	}

	public String getServerName() {
		if (m_url != null) {
			int start = m_url.lastIndexOf("@") + 1;
			if (start == 0) {
				start = m_url.indexOf("//") + 2;
			}
			int end = m_url.indexOf(":", start);
			if (end == -1) {
				end = m_url.indexOf("/", start);
			} else if (m_url.indexOf('.', start) != -1 && m_url.indexOf('.', start) < end
					&& !Character.isDigit(m_url.charAt(end - 1))) {
				// A dotted host name is cut to its first part; an IP address is kept whole.
				end = m_url.indexOf('.', start);
			}
			return m_url.substring(start, end == -1 ? m_url.length() : end);
		} else {
			return null;
		}
	}

	private java.net.URL[] makeClassPath(String classpath) {
		try {
			// Entries are separated by ';'. An entry starting with the file separator is absolute;
			// any other is resolved against user.dir. One malformed entry makes the whole path
			// null.
			StringTokenizer st = new StringTokenizer(classpath, ";");
			java.net.URL[] urls = new URL[st.countTokens()];
			int cnt = 0;
			while (st.hasMoreTokens()) {
				String s = st.nextToken();
				if (s.startsWith(System.getProperty("file.separator"))) {
					urls[cnt++] = new java.io.File(s).toURL();
				} else {
					urls[cnt++] = new java.io.File(System.getProperty("user.dir"), s).toURL();
				}
			}
			return urls;
		} catch (java.net.MalformedURLException mfuex) {
			return null;
		}
	}

	/** *
	 * Clone this Connector.
	 */
	public Object clone() {
		// The copy gets no class path and the user as getUser returns it, upper-cased for "oracle"
		// URLs. A driver must have been loaded.
		return new LocalConnector(m_driver.getClass().getName(), m_url, getUser(),
				m_info.getProperty("password"));
	}
}
