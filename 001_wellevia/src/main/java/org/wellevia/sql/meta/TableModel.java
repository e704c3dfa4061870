/*
 * Holds one table's metadata row together with the columns, indices and primary key that
 * SQLMetaData attaches after construction through the protected setters. Name, catalog, schema,
 * type and remarks are read from the record's JDBC field names, and the lists and key stay null
 * until set.
 */
package org.wellevia.sql.meta;

import java.util.List;

import org.wellevia.sql.SQLRecord;

/**
   SQLMetaModel model for a database table
*/

public class TableModel implements SQLMetaModel
{
	private SQLRecord m_record;
	private List m_columns;
	private List m_indices;
	private ConstraintModel m_primaryKey;

	protected TableModel()
	{
	}

	public TableModel(SQLRecord rec)
	{
		m_record = rec;
	}

	public String getName()
	{
		return m_record.getString("TABLE_NAME");
	}

	public String getCatalog()
	{
		return m_record.getString("TABLE_CAT");
	}

	public String getSchema()
	{
		return m_record.getString("TABLE_SCHEM");
	}

	public String getRemarks()
	{
	return m_record.getString("REMARKS");
	}

	public SQLRecord getRecord()
	{
		return m_record;
	}

	public String getType()
	{
		return m_record.getString("TABLE_TYPE");
	}

	public List getColumns()
	{
		return m_columns;
	}

	protected void setColumns(List cols)
	{
		m_columns = cols;
	}

	public List getIndices()
	{
		return m_indices;
	}

	protected void setIndices(List ndxs)
	{
		m_indices = ndxs;
	}

	/**
	 * Rejects a key whose type is not "PRIMARY KEY"; null clears the key.
	 */
	protected void setPrimaryKey(ConstraintModel pk)
	{
		if (pk != null && pk.getType() != "PRIMARY KEY")
		{
			throw new IllegalArgumentException("You can only set a primary key to the table");
		}
		m_primaryKey = pk;
	}

	protected void setRecord(SQLRecord rec)
	{
		m_record = rec;
	}

	public ConstraintModel getPrimaryKey()
	{
		return m_primaryKey;
	}

	/**
	 * The records must be equal first. After that, columns, then the primary key, then indices are
	 * compared, lists element by element in list order. Each stage runs only if this side has it
	 * set and, for lists, non-empty; for example, with no columns loaded here, equal records are
	 * enough.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof TableModel))
		{
			return false;
		}
		TableModel tm = (TableModel) o;
		boolean retval = m_record.equals(tm.getRecord());

		if (!retval || m_columns == null || m_columns.isEmpty())
		{
			return retval;
		}
		List lst = tm.getColumns();
		if (lst == null || lst.size() != m_columns.size())
		{
			return false;
		}

		for (int i = 0; i < m_columns.size(); i++)
		{
			if (!(retval = m_columns.get(i).equals(lst.get(i))))
			{
				return retval;
			}
		}
		if (m_primaryKey == null)
		{
			retval = true;
		} else
		{
			retval = m_primaryKey.equals(tm.getPrimaryKey());
		}

		if (!retval || m_indices == null || m_indices.isEmpty())
		{
			return retval;
		}
		lst = tm.getIndices();
		if (lst == null || lst.size() != m_indices.size())
		{
			return false;
		}

		for (int i = 0; i < m_indices.size(); i++)
		{
			if (!(retval = m_indices.get(i).equals(lst.get(i))))
			{
				return retval;
			}
		}
		return true;
	}

	/**
	 * Taken from the record, which equals compares first.
	 */
	public int hashCode()
	{
		return m_record.hashCode();
	}
}
