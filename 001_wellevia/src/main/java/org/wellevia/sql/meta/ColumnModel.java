/*
 * Wraps one column-metadata record and reads each property from it by key, such as the column
 * name, ordinal position, JDBC type code, size and nullability. The constructor changes a type
 * code of java.sql.Types.OTHER to BLOB or CLOB when the type name is exactly that word, so later
 * getDataType calls return the corrected code. Equality and the hash code come from the wrapped
 * record alone.
 */
package org.wellevia.sql.meta;

import org.wellevia.sql.SQLHelper;
import org.wellevia.sql.SQLRecord;

public class ColumnModel implements SQLMetaModel
{

    private SQLRecord m_record;

    /**
     * With this constructor no record is set until a subclass calls setRecord, and until then the
     * getters have nothing to read.
     */
    protected ColumnModel() {}

    public ColumnModel(SQLRecord record)
    {
        m_record = record;
        // The correction writes into the record object passed in, not into a copy. The match is
        // case-sensitive, so a type name such as lower-case blob stays OTHER.
        if (getDataType() == java.sql.Types.OTHER)
        {
            if (getTypeName() != null)
            {
                correctOther(getTypeName());
            }
        }
    }

    public String getName()
    {
        return m_record.getString("COLUMN_NAME");
    }

    public SQLRecord getRecord() {
        return m_record;
    }
    
    public String getType() {
        return "COLUMN";
    }

    public int getSequence()
    {
        return m_record.getIntValue("ORDINAL_POSITION");
    }

    public String getTableName()
    {
        return (String)getRecord().getValue("TABLE_NAME");
    }

    public int getDataType()
    {
        return getRecord().getIntValue("DATA_TYPE");
    }

    public String getTypeName()
    {
        return (String)getRecord().getValue("TYPE_NAME");
    }

    public int getColumnSize()
    {
        return getRecord().getIntValue("COLUMN_SIZE");
    }

    public int getDecimalDigits()
    {
        return getRecord().getIntValue("DECIMAL_DIGITS");
    }

    public boolean isNullable()
    {
        // Only the exact string YES gives true; NO, an empty string or any other text gives false.
        return getRecord().getString("IS_NULLABLE").equals("YES");
    }

    public String getRemarks()
    {
        return (String)getRecord().getValue("REMARKS");
    }

    public String getDefault()
    {
        // The raw default text goes through SQLHelper.stripQuotes before it is returned.
        return SQLHelper.stripQuotes((String)getRecord().getValue("COLUMN_DEF"));
    }
    
    public String toString()
    {
        // Gives the form table.column, e.g. ORDERS.ID for table ORDERS and column ID.
        return new StringBuffer().append(getTableName()).append('.').append(getName()).toString();
    }
    
    protected void setRecord(SQLRecord record) {
        m_record = record;
    }

    /**
     * Replaces a data type reported as OTHER by BLOB or CLOB when the type name says so.
     */
    private final void correctOther(String typeName)
    {
        if ("BLOB".equals(typeName))
        {
            m_record.setValue("DATA_TYPE", Integer.valueOf(java.sql.Types.BLOB));
        } else if ("CLOB".equals(typeName))
        {
            m_record.setValue("DATA_TYPE", Integer.valueOf(java.sql.Types.CLOB));
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnModel)) {
            return false;
        }

        ColumnModel model = (ColumnModel) obj;
        return m_record.equals(model.getRecord());
    }

    /**
     * Taken from the record, which equals compares first.
     */
    public int hashCode() {
        return m_record.hashCode();
    }
}
