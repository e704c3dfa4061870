/*
 * Oracle cursor over SqlCursor whose select wraps the retrieveList results in a Vector.
 */
package org.wellevia.sql.oracle.cursor;

import java.sql.Connection;
import java.util.Vector;

import org.wellevia.data.sql.cursor.SqlCursor;

public class OracleCursor extends SqlCursor
{
	public OracleCursor()
	{
		super(null,null);
	}
	/**
	 * The connection stays null here; only schema and function are passed.
	 */
	public OracleCursor(String schema, String function){ super(null, schema, function);}
	public OracleCursor(Connection conn, String schema, String function)
	{
		super(conn, schema, function);
	}
	public Vector select()throws Exception  { return new Vector(retrieveList());}
}
