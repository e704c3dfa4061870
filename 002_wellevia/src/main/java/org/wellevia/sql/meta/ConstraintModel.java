/*
 * Wraps one constraint's metadata record and, optionally, the ColumnModel list it covers. The
 * constructor accepts only the three kinds named by the constants and stamps the chosen kind into
 * the record, so getType reads it back from there. Columns arrive later through addColumn, which
 * creates the list on first use, or through setColumns. Equality checks the records first and then
 * the column lists, while the hash code uses the record alone.
 */
package org.wellevia.sql.meta;

import java.util.ArrayList;
import java.util.List;

import org.wellevia.sql.SQLRecord;

/**
 * Accesses metadata for PRIMARY KEY, FOREIGN KEY and CHECK constraints.
 */
public class ConstraintModel implements SQLMetaModel
{
	public static final String PRIMARY_KEY = "PRIMARY KEY";
	public static final String FOREIGN_KEY = "FOREIGN KEY";
	public static final String CHECK = "CHECK";
	private SQLRecord m_record;
	private List m_columns;

	protected ConstraintModel() {
	}

	public ConstraintModel(String type, SQLRecord record)
	{
		if (!PRIMARY_KEY.equals(type) && !FOREIGN_KEY.equals(type) && !CHECK.equals(type))
		{
			throw new IllegalArgumentException("Constraint type must be "+PRIMARY_KEY+", "+FOREIGN_KEY+" or "+CHECK);
		}
		m_record = record;
		// Adds the kind as a new last column named TYPE, which changes the caller's record.
		m_record.setColumn(m_record.getColumnCount(), "TYPE", String.class, type);
	}

	public String getName() {
		return (String)m_record.getValue("NAME");
	}

	public SQLRecord getRecord() {
		return m_record;
	}
	
	public String getTableName() {
		return m_record.getString("TABLE_NAME");
	}

	public String getType() {
		return m_record.getString("TYPE");
	}

	public List getColumns() {
		return m_columns;
	}

	protected void setRecord(SQLRecord record)
	{
		m_record = record;
	}

	protected void setColumns(List columns) {
		m_columns = columns;
	}

	protected void addColumn(ColumnModel model) 
	{
		if (m_columns == null) {
			m_columns = new ArrayList();
		}
		m_columns.add(model);
	}

	/**
	 * Compare if two objects represent the same thing.
	 * 
	 * @param obj <code>Object</code> to compare
	 * @return <code>true</code> if objects are equal
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ConstraintModel))
		{
			return false;
		}
		ConstraintModel tm = (ConstraintModel)obj;
		boolean b = m_record.equals(tm.getRecord());

		// When this model has no columns or an empty list, matching records decide the result
		// alone, whatever columns the other model holds; otherwise both lists must have the same
		// size and be equal pair by pair in order.
		if (b && m_columns != null && !m_columns.isEmpty())
		{
			List cols = tm.getColumns();
			if (cols == null || cols.size() != m_columns.size())
			{
				return false;
			}
			else
			{
				for (int i=0; i < m_columns.size(); i++)
				{
					b = m_columns.get(i).equals(cols.get(i));
					if (!b)
					{
						break;
					}
				}
			}
		}
		return b;
	}

	/**
	 * Taken from the record, which equals compares first.
	 */
	public int hashCode()
	{
		return m_record.hashCode();
	}
}
