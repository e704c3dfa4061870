package org.wellevia.sql.meta;

/**
Parse a query in its main parts
*/

public class SelectDescriptor
{
	private String[] m_sqlKeys;

	public SelectDescriptor(String select)
	{
		m_sqlKeys = new String[7];
		parse(select);
	}        

	/**
	 * Returns the whole query as given, or null if it was null.
	 */
	public String toString()
	{
		return m_sqlKeys[0];
	}

	public String getColumns()
	{
		return m_sqlKeys[1];
	}

	public String getFrom()
	{
		return m_sqlKeys[2];
	}

	public String getWhere()
	{
		return m_sqlKeys[3];
	}

	public String getGroupBy()
	{
		return m_sqlKeys[4];
	}

	public String getHaving()
	{
		return m_sqlKeys[5];
	}

	public String getOrderBy()
	{
		return m_sqlKeys[6];
	}

	/**
	 * Keywords are searched in the upper-cased copy but cut from the original, so case is kept.
	 * Only the first occurrence of each keyword counts. Each part runs from its keyword up to the
	 * next part found after it; a missing keyword leaves its part null. For example, "select a
	 * from t where x=1" gives FROM "from t " and WHERE "where x=1".
	 */
	private void parse(String s)
	{
		if (s == null)
		{
			return;
		}
		// upper-cased character by character, so every offset found in sup also fits s
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) chars[i] = Character.toUpperCase(chars[i]);
		String sup = new String(chars);
		int low = sup.length();

		// parts are cut from the end of the query towards its start
		low = parsePart(sup, s, "ORDER BY", 6, low);
		low = parsePart(sup, s, "HAVING", 5, low);
		low = parsePart(sup, s, "GROUP BY", 4, low);
		low = parsePart(sup, s, "WHERE", 3, low);
		low = parsePart(sup, s, "FROM", 2, low);
		low = parsePart(sup, s, "SELECT", 1, low);

		m_sqlKeys[0] = s;
	}

	private int parsePart(String sup, String sql, String keyword, int idx, int low)
	{
		int id = sup.indexOf(keyword);

		if (id >= 0 && id < low)
		{
			m_sqlKeys[idx] = sql.substring(id, low);
			low = id;
		}
		return low;
	}
}
