/*
 * Wraps a procedure parameter's metadata record and reads the parameter's name, type name, SQL
 * data type and parameter kind from its columns. It also carries a separate value that callers
 * set.
 */
package org.wellevia.sql.meta;

import org.wellevia.sql.SQLRecord;

/**
 * Metadata for a procedure parameter
 */
public class ParameterModel implements SQLMetaModel
{
	private SQLRecord m_record;
	/**
	 * Never read from the record; because the field is transient, serialization skips it.
	 */
	private transient Object m_value;
 
	public ParameterModel(SQLRecord record)
	{
		m_record = record;
	}

	public String getName() {
		return m_record.getString("COLUMN_NAME");
	}

	public SQLRecord getRecord() {
		return m_record;
	}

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

	public void setValue(Object object) {
		m_value = object;
	}

	public String toString()
	{
		return new StringBuffer()
			.append(getName()).append(" ")
			.append(getParamType()).append(" ")
			.append(getType()).toString();
	}
	
}
