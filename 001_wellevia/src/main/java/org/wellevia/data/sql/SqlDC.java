package org.wellevia.data.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Base of the data-control classes that read and write one value object through a connection.
 */
public abstract class SqlDC
{
	protected Connection m_con;
	protected Object m_obj;
	/**
	 * Left null by this constructor; subclasses prepare and own it.
	 */
	protected PreparedStatement m_prep;

	/**
	 * Constructor
	 * @param con connection to the data source
	 * @param obj the value object that is read or written
	 */
	public SqlDC(Connection con, Object obj)
	{
		m_con = con;
		m_obj = obj;
	}
}
