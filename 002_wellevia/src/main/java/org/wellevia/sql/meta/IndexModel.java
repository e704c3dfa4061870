package org.wellevia.sql.meta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.wellevia.sql.SQLRecord;

/**
 * Metadata for an index 
 */
public class IndexModel implements SQLMetaModel
{
	private SQLRecord m_record;
	private List m_columns;

	protected IndexModel(){}
	
	public IndexModel(SQLRecord record)
	{
		m_record = record;
	}
	
	public String getName() {
		return m_record.getString("INDEX_NAME");
	}

	public SQLRecord getRecord() {
		return m_record;
	}

	public String getType() {
		return "INDEX";
	}

	public List getColumns() {
		return m_columns;
	}

	protected void setColumns(List list) 
	{
		m_columns = list;
	}

	public String getTableName() 
	{
		return m_record.getString("TABLE_NAME");
	}
	
	public boolean isUnique()
	{
		// NON_UNIQUE can arrive as Integer, BigDecimal or Short. For these numeric forms, 0 means
		// unique, so a value of 1 gives false. As a boolean, true means not unique.
		if ((m_record.getValue("NON_UNIQUE") instanceof Integer) ||
			(m_record.getValue("NON_UNIQUE") instanceof BigDecimal) ||
			(m_record.getValue("NON_UNIQUE") instanceof Short))
		{
			return (m_record.getIntValue("NON_UNIQUE") == 0);
		}
		return !m_record.getBoolValue("NON_UNIQUE");
	}

	protected void addColumn(ColumnModel model) 
	{
		// Expects the list to exist already, set by setColumns or setColumn.
		m_columns.add(model);
	}

	void setColumn(int position, ColumnModel model) 
	{
		if (m_columns == null)
		{
			m_columns = new ArrayList();
		}
		// Position is 1-based, so position 1 goes to index 0. List.add shifts later entries and
		// throws IndexOutOfBoundsException unless position-1 is at most the current size.
		m_columns.add(position-1, model);
	}

	protected void setRecord(SQLRecord record)
	{
		m_record = record;
	}

	/**
	 * Compare if two objects represent the same thing.
	 * 
	 * @param obj <code>Object</code> to compare
	 * @return <code>true</code> if objects are equal
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof IndexModel))
		{
			return false;
		}
		IndexModel tm = (IndexModel)obj;
		boolean b = m_record.equals(tm.getRecord());

		// Columns are compared pairwise by position, and only when this model has some.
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
