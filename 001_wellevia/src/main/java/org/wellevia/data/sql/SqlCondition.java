package org.wellevia.data.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.wellevia.data.Condition;
import org.wellevia.log.Logger;

/**
 * Class to hold Condtions to be applied to the DB access.
 */
public class SqlCondition
	extends Condition
{
	/**
	 * Query text whose '?' marks get the values from addParameter; buildSql places it first in the
	 * WHERE clause.
	 */
	private String		m_preparedQuery;
	/**
	 * Holds position - 1 to value; null means not bound yet, and the text "NULL" means a bound SQL
	 * NULL.
	 */
	private ArrayList	m_parameters;
	
	/**
	 * Constructor
	 */
	public SqlCondition()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param condition - condition to be applied
	 */
	public SqlCondition(String condition)
	{
		super(condition);
	}
	
	/**
	 * Constructor
	 * @param condition name of the column
	 * @param value value for the column
	 */
	public SqlCondition(String condition, Object value)
	{
		super(condition, value);
	}
	
	/**
	 * Constructor
	 * @param condition name of the column
	 * @param value value for the column
	 * @param operator comparative operator
	 */
	public SqlCondition(String condition, Object value, String operator)
	{
		super(condition, value, operator);
	}
	
	/**
	 * @see org.wellevia.data.Condition#getCondition()
	 */
	public Object getCondition()
	{
		// Inlines the map conditions as literals and uses no placeholders; the prepared query and
		// the free-text condition are not included.
		String where = makeCondition();
		String orderBy = makeOrderBy();
		StringBuffer result = new StringBuffer();
		result.append((where == null ? "" : where)).append((orderBy == null ? "" : orderBy));
		return result.toString();
	}
	
	/**
	 * Get JDBC prepared statement
	 * @param connection to the data source
	 * @param statementSql 
	 * @throws SQLException
	 */
	public PreparedStatement getPreparedStatement(Connection connection, String statementSql) throws SQLException
	{
		// the statementSql is the basic part of the query
		// we need to add the part of the where with the customizable condition
		String preparedSql = buildSql(statementSql);
		// Explicit parameters come first and map values follow in key order. This matches
		// buildSql, where the prepared query comes before the map conditions.
		ArrayList parameters = getParameters();
		
		// if any of the parameters is NULL we need to remove it from the list and to build the string-sql with the NULL value
		int i = 0;
		for (Iterator it = parameters.iterator(); it.hasNext();i++)
		{
			Object value = it.next();
			if ("NULL".equals(value))
			{
				// The replaced '?' no longer counts, so i steps back to stay an index among the
				// remaining marks. With [a, NULL, NULL], both NULLs replace the second remaining
				// '?'.
				preparedSql = replaceParameter(preparedSql, "?", "NULL", i--);
				it.remove();
			}
		}
		
		
		Logger.println(preparedSql, Logger.DEBUG);
		PreparedStatement ps = connection.prepareStatement(preparedSql);
        // The driver drops any rows past 5000.
        ps.setMaxRows(5000);
		for (int j = 0; j < parameters.size();j++)
		{
			Object object = parameters.get(j);
			// JDBC parameter indexes start at 1.
			ps.setObject(j + 1, object);			
		}
		
		return ps;
	}
	
	private ArrayList getParameters() throws SQLException
	{
		ArrayList retValue = new ArrayList();
		if (m_parameters != null)
		{
			// Also throws when no prepared query is set, since the count is then -1.
			if (m_parameters.size() != getPlaceHolderCount() || m_parameters.contains(null))
				throw new SQLException("DataC: Not all variables bound");
			retValue.addAll(m_parameters);
		}
		// add the parameters which came from the hashtable; an IS NULL condition takes none
		if (m_cond != null)
			for (Iterator it = m_cond.keySet().iterator(); it.hasNext();)
			{
				Object column = it.next();
				// A "NULL" value with an operator still has a '?', which getPreparedStatement then
				// turns into a literal NULL.
				if (!"NULL".equals(m_cond.get(column)) || (m_operators != null && m_operators.get(column) != null))
					retValue.add(m_cond.get(column));
			}
		
		return retValue;
	}
	
	private String buildSql(String sql)
	{
		StringBuffer statement = new StringBuffer(sql);
		boolean hasWhere = false;
		if (m_preparedQuery != null)
		{
			// A WHERE found after a SELECT belongs to a subquery, so the whole text is used as the
			// condition instead.
			hasWhere = m_preparedQuery.toUpperCase().indexOf("WHERE ") != -1 && (m_preparedQuery.toUpperCase().indexOf("SELECT ") == -1 || m_preparedQuery.toUpperCase().indexOf("SELECT ") > m_preparedQuery.toUpperCase().indexOf("WHERE "));
			if (hasWhere)
			{
				// the statement might come with an existing where which will be a condition
				statement.append(" WHERE (");
				// Skips the six characters of "WHERE ".
				statement.append(m_preparedQuery.substring(m_preparedQuery.toUpperCase().indexOf("WHERE ") + 6));
				statement.append(") ");
			}
			else
			{
				statement.append(" WHERE (");
				statement.append(m_preparedQuery).append(") ");
				hasWhere = true;
			}				
		}				
		if (m_condition != null)
		{
			statement.append(hasWhere ? " AND (" : " WHERE (").append(m_condition).append(") ");
			hasWhere = true;
		}
		
		if (m_cond != null)
		{
			if (!hasWhere)
				statement.append(" WHERE ");
			else
				statement.append(" AND ");
			
			for (Iterator it = m_cond.keySet().iterator(); it.hasNext();)
			{
				String column = (String)it.next();
				Object columnValue = m_cond.get(column);
				String operator = (m_operators == null ? null : (String)m_operators.get(column));
				if (operator != null)
					statement.append(column).append(' ').append(operator).append(" ? ");
				else if (columnValue instanceof String)
				{
					String tmpStr = (String)m_cond.get(column);
					if (tmpStr.equals("NULL"))
					{
						statement.append(column).append(" IS NULL ");
					}
					else
					{
						// the like operator
						if (tmpStr.indexOf('%') != -1)
							statement.append(column).append(" LIKE ?");
						// if there no percentage character we use the equal operator
						else
							statement.append(column).append(" = ? ");
					}
				}
				else
				{
					statement.append(column).append(" = ? ");
				} 
				statement.append(" AND ");
			}
			// Cuts the last "AND " and leaves one trailing space.
			statement.delete(statement.length() - 4, statement.length());
		}
		
		String orderBy = makeOrderBy();
		if (orderBy != null)
			statement.append(orderBy);
		return statement.toString();
	}
	
	/**
	 * Build the whole condition string
	 * @return the where part of the query, null if there are no conditions
	 */
	private String makeCondition()
	{
		StringBuffer condition = new StringBuffer(" WHERE ");
		if (m_cond != null)
		{
			for (Iterator it = m_cond.keySet().iterator(); it.hasNext();)
			{
				String column = (String)it.next();
				condition.append(column);
				
				Object value =  m_cond.get(column);
				// The marker is appended unquoted, so the result reads "column is NULL".
				if ("NULL".equals(value))
				{
					condition.append(" is ");
				}				
				else if (value instanceof String && ((String)value).indexOf('%') != -1)
				{
					condition.append(" like ");					
				}
				else
				{
					condition.append(" = ");
				}
				
				// string literals get their quotes doubled, and dates (held as timestamps) are quoted too
				if ((value instanceof String || value instanceof Timestamp) && !"NULL".equals(value))
					condition.append(new StringBuffer().append('\'').append(String.valueOf(value).replace("'", "''")).append('\'').toString());
				else
					condition.append(value);
				condition.append(" AND ");
			}
			String result = condition.toString();			
			// Drops the trailing "AND " left by the loop.
			return result.substring(0, result.lastIndexOf("AND "));
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Build the order-by part
	 * @return String representing order-by part of the query
	 */
	private String makeOrderBy()
	{
		StringBuffer orderBy = new StringBuffer(" ORDER BY ");
		if (m_orderBy != null)
		{
			int i = 0;				
			for (Iterator it = m_orderBy.iterator(); it.hasNext();i++)
			{
				// Only the first column goes without a leading comma.
				if (i++ > 0)
					orderBy.append(", ");
				orderBy .append((String)it.next());
			}
			return orderBy.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Sets the m_preparedQuery.
	 * @param preparedQuery The m_preparedQuery to set
	 */
	public void setPreparedQuery(String preparedQuery)
	{
		m_preparedQuery = preparedQuery;		
	}
	
	/**
	 * Gets the m_preparedQuery.
	 * @return Returns the m_preparedQuery
	 */
	public String getPreparedQuery()
	{
		return m_preparedQuery;
	}
	
	/**
	 * To use if you want to use prepared statement and not string based query
	 * @param position position of the parameter starting with 1
	 * @param value value of the parameter
	 */
	public void addParameter(int position, Object value)
	{
		if (m_parameters == null)
			m_parameters = new ArrayList();
		
		// A null value is stored as the text "NULL", so it stays apart from gaps, which count as
		// not bound.
		if (value == null)
			value = "NULL";
		else if (value instanceof java.util.Date)
			value = new Timestamp(((java.util.Date)value).getTime());
		
		// Positions past the end pad the gaps with null; lower positions overwrite. Position must
		// be 1 or more.
		if (m_parameters.size() < position)
		{
			m_parameters.ensureCapacity(getPlaceHolderCount());
			// the positions not given yet are held by null, which counts as not bound
			while (m_parameters.size() < position - 1)
				m_parameters.add(null);
			m_parameters.add(position - 1, value);
		}
		else
		{
			m_parameters.set(position - 1, value);
		}		
	}
	
	/**
	 * To use if you want to use prepared statement and not string based query
	 * @param position position of the parameter starting with 1
	 * @param value value of the parameter
	 */
	public void addParameter(int position, int value)
	{		
		addParameter(position, new Integer(value));
	}
	
	/**
	 * @see org.wellevia.data.Condition#addCondition(java.lang.String, java.lang.Object)
	 */
	public void addCondition(String name, Object value)
	{
		if (value == null)
			value = "NULL";
		else if (value instanceof Date)
		{
			// Drops fractional seconds, so 12:00:00.750 matches as 12:00:00.
			value = new Timestamp(((Date)value).getTime());
			((Timestamp)value).setNanos(0);
		}
		// delegate
		super.addCondition(name, value);
	}
	
	/**
	 * Add an order by column
	 * @param column column name
	 * @param isDescending true to sort descending
	 */
	public void addOrderBy(String column, boolean isDescending)
	{
		if (m_orderBy == null)
			m_orderBy = new ArrayList();
		m_orderBy.add(new StringBuffer().append(column).append(isDescending ? " DESC" : "").toString());
	}
	
	/**
	 * The number of placeholders in the query which are needed to be replaced with real value
	 * @return number of placeholders for replacement, -1 if no prepared query was set
	 */
	private int getPlaceHolderCount()
	{
		// Counts every '?' in the text, including any inside string literals.
		if (m_preparedQuery == null || m_preparedQuery.length() == 0 )
			return -1;
		
		// find number of "?" characters in the string
		int q = 0;
		int index = m_preparedQuery.indexOf('?');
		while(index != -1)
		{
			q++;
			index = m_preparedQuery.indexOf('?', index + 1);
		}
		return q;
	}
	
	/**
	 * Replace <code>find</code> picture in the content with the <code>replace</code> parameter
	 * @param content
	 * @param pictureName
	 * @param replace
	 * @param position zero based occurrence of the picture to replace
	 * @return Returns the content after replacing the <code>find</code> content with <code>replace</code> content
	 */
	private String replaceParameter(String content, String pictureName, String replace, int position)
	{
		StringBuffer result = new StringBuffer();
		int found = 0;			
		int i = 0;
		do
		{
			// Starts searching one past the previous match. position 1 lands on the second
			// occurrence.
			found = content.indexOf(pictureName, found + 1);
			i++;
		}
		while(i < position + 1);
		result.append(content.substring(0, found));
		result.append(replace);
		// Skips only one character, so it assumes a one-character picture.
		result.append(content.substring(found + 1));
		
		return result.toString();
	}
	
}
