/*
 * Represents one index as a metadata record plus an ordered list of column models. Uniqueness is
 * derived from the NON_UNIQUE value, which may arrive as a number or as some other type. Columns
 * are appended with addColumn or placed by their one-based table position with setColumn. Equality
 * compares the records first and then, if this side has columns, the columns in order.
 */
package org.wellevia.sql.meta;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.wellevia.sql.SQLRecord;

public class IndexModel implements SQLMetaModel
{
    private SQLRecord m_record;
    private List m_columns;
    
    protected IndexModel() {}
    
    public IndexModel(SQLRecord record)
    {
        m_record = record;
    }
	
	public String getName()
	{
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
    
    protected void setColumns(List columns) {
        m_columns = columns;
    }
	
	public String getTableName()
	{
		return m_record.getString("TABLE_NAME");
	}
	
	public boolean isUnique()
	{
		// The value is read three times to test whether it is an Integer, BigDecimal or Short. In
		// those numeric forms, zero means unique, e.g. 0 gives true and 1 gives false.
		if (m_record.getValue("NON_UNIQUE") instanceof Integer ||
		    m_record.getValue("NON_UNIQUE") instanceof BigDecimal ||
			m_record.getValue("NON_UNIQUE") instanceof Short)
		{
			return m_record.getIntValue("NON_UNIQUE") == 0;
		}
		
		return m_record.getBoolValue("NON_UNIQUE");
	}
	
	protected void addColumn(ColumnModel column)
	{
		if (m_columns == null)
		{
			m_columns = new ArrayList();
		}
		m_columns.add(column);
	}
    
    /**
     * posInTable is one-based, so position 1 goes to list index 0.
     */
    void setColumn(int posInTable, ColumnModel column)
    {
        if (m_columns == null)
        {
            m_columns = new ArrayList();
        }
        // List.add with an index shifts later entries right. It throws IndexOutOfBoundsException
        // when the index is beyond the current size, so positions must arrive so that each one
        // fits, e.g. in ascending order from 1.
        m_columns.add(posInTable - 1, column);
    }
    
    protected void setRecord(SQLRecord record) {
        m_record = record;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IndexModel)) {
            return false;
        }

        IndexModel model = (IndexModel) obj;
        boolean result = m_record.equals(model.getRecord());
        // As in the other models, the columns are compared only when this side has some, so the
        // result can differ when the operands are swapped.
        if (result && m_columns != null && !m_columns.isEmpty()) {
            List compareTo = model.getColumns();
            if (compareTo == null || compareTo.size() != m_columns.size()) {
                return false;
            }

            for (int i = 0; i < m_columns.size(); i++) {
                result = m_columns.get(i).equals(compareTo.get(i));
                if (!result) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Taken from the record, which equals compares first.
     */
    public int hashCode() {
        return m_record.hashCode();
    }
}
