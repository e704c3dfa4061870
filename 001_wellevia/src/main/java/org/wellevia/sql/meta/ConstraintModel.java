/*
 * Represents a primary-key, foreign-key or check constraint as a metadata record plus an optional
 * ordered list of column models. The constructor rejects any other type and stores the accepted
 * type as an extra TYPE column on the record, which getType reads back. Columns are added one at a
 * time or set as a whole list. They take part in equality only when this side has any.
 */
package org.wellevia.sql.meta;

import java.util.ArrayList;
import java.util.List;

import org.wellevia.sql.SQLRecord;

public class ConstraintModel implements SQLMetaModel
{
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    public static final String FOREIGN_KEY = "FOREIGN KEY";
    public static final String CHECK = "CHECK";

    private SQLRecord m_record;
    private List m_columns;

    protected ConstraintModel() {}

    public ConstraintModel(String type, SQLRecord record)
    {
        if (PRIMARY_KEY.equals(type) || FOREIGN_KEY.equals(type) || CHECK.equals(type))
        {
            m_record = record;
            // Using getColumnCount() as the index puts TYPE after the existing columns. The record
            // passed in is itself changed.
            m_record.setColumn(m_record.getColumnCount(), "TYPE", String.class, type);
        } else
        {
            // The type must match one of the three constants exactly. For example, "primary key"
            // in lower case throws here.
            throw new IllegalArgumentException("Constraint type must be " + PRIMARY_KEY + ", " + FOREIGN_KEY + " or " + CHECK);
        }
    }

    public String getName()
    {
        return (String)m_record.getValue("NAME");
    }

    public SQLRecord getRecord()
    {
        return m_record;
    }

    public String getTableName()
    {
        return m_record.getString("TABLE_NAME");
    }

    public String getType()
    {
        return m_record.getString("TYPE");
    }

    public List getColumns()
    {
        // This is null until addColumn or setColumns is called.
        return m_columns;
    }

    /**
     * @param record The record to set.
     */
    protected void setRecord(SQLRecord record)
    {
        m_record = record;
    }

    protected void setColumns(List columns)
    {
        m_columns = columns;
    }


    protected void addColumn(ColumnModel column)
    {
        // The list is created on the first add. Columns keep the order they were added in, and
        // equals compares them position by position.
        if (m_columns == null)
        {
            m_columns = new ArrayList();
        }
        m_columns.add(column);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ConstraintModel)) {
            return false;
        }

        ConstraintModel model = (ConstraintModel) obj;
        boolean result = m_record.equals(model.getRecord());
        // The comparison is one-sided. If this model has no columns, only the records are
        // compared, so a.equals(b) can be true while b.equals(a) is false when only b has columns.
        if (result && m_columns != null && !m_columns.isEmpty()) {
            List compareTo = model.getColumns();
            if (compareTo == null || compareTo.size() != m_columns.size()) {
                return false;
            }

            for (int i = 0; i < m_columns.size(); i++) {
                // Each pair is compared with ColumnModel.equals, that is, by record. The first
                // mismatch returns false.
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
