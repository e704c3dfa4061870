/*
 * Abstract Oracle base that passes its connection and bean straight to SqlDC.
 */
package org.wellevia.sql.oracle;

import java.sql.Connection;

import org.wellevia.data.sql.SqlDC;

public abstract class OracleDC extends SqlDC
{
	public OracleDC(Connection conn, Object bean)
	{
		super(conn,bean);
	}
}
