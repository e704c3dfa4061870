/*
 * Wraps one procedure-parameter metadata record, read by key, and holds a separate value for the
 * parameter. The value lives outside the record and is marked transient, so default Java
 * serialization leaves it out.
 */
package org.wellevia.sql.meta;

import org.wellevia.sql.SQLRecord;

public class ParameterModel implements SQLMetaModel
{
    private SQLRecord m_record;
    private transient Object m_value;

    public ParameterModel(SQLRecord record)
    {
        m_record = record;
    }

    public String getName()
    {
        return m_record.getString("COLUMN_NAME");
    }

    public SQLRecord getRecord() {
        return m_record;
    }

    /**
     * Here the type is the database type name from TYPE_NAME, not a fixed label as in the column
     * and index models.
     */
    public String getType() {
        return m_record.getString("TYPE_NAME");
    }

    public int getDataType()
    {
        return getRecord().getIntValue("DATA_TYPE");
    }

    public int getParamType()
    {
        return getRecord().getIntValue("COLUMN_TYPE");
    }
    
    public Object getValue() {
        return m_value;
    }

    public void setValue(Object value) {
        m_value = value;
    }
}
