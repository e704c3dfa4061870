package org.wellevia.sql.meta;

import java.sql.Types;

import org.wellevia.sql.SQLHelper;
import org.wellevia.sql.SQLRecord;

/**
 * Wraps one column row of database metadata; every getter reads a named column from the record, so
 * the record must carry those column names.
 */
public class ColumnModel implements SQLMetaModel
{
	private SQLRecord m_record;

	protected ColumnModel() {
	}
	
	public ColumnModel(SQLRecord record)
	{
		m_record = record;
		//map columns reported as OTHER to BLOB or CLOB by their type name
		if (getDataType() == Types.OTHER && getTypeName() != null)
		{
			correctOther(getTypeName());
		}
	}

	public String getName() {
		return m_record.getString("COLUMN_NAME");
	}

	public SQLRecord getRecord() {
		return m_record;
	}

	public String getType() {
		return "COLUMN";
	}
	
	public int getSequence() {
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

	/**
	 * returns the number of decimal digits
	 * @return value of DECIMAL_DIGITS
	 */
	public int getDecimalDigits()
	{
		return getRecord().getIntValue("DECIMAL_DIGITS");
	}
	
	/**
	 * Can you store SQL NULL in the column?
	 * @return <code>true</code> if column is nullable
	 */
	public boolean isNullable()
	{
		// Only the exact string "YES" counts as nullable; "NO" or an empty value gives false.
		return getRecord().getString("IS_NULLABLE").equals("YES");
	}
	
	/**
	 * User comment, or NULL.
	 * @return <code>String</code>, or <code>null</code>
	 */
	public String getRemarks()
	{
		return (String)getRecord().getValue("REMARKS");
	}
	
	public String getDefault()
	{
		return SQLHelper.stripQuotes((String)getRecord().getValue("COLUMN_DEF"));
	}
	
	public String toString()
	{
		return new StringBuffer().append(getTableName()).append('.').append(getName()).toString();
	}

	protected void setRecord(SQLRecord record)
	{
		m_record = record;
	}
	
	/**
	 * Writes the new DATA_TYPE into the record itself, so anyone holding that record sees the
	 * change. Only the exact, case-sensitive names "BLOB" and "CLOB" match; any other name leaves
	 * OTHER in place.
	 */
	private final void correctOther(String typeName)
	{
		if ("BLOB".equals(typeName))
		{
			m_record.setValue("DATA_TYPE", new Integer(Types.BLOB));
		}
		else if ("CLOB".equals(typeName))
		{
			m_record.setValue("DATA_TYPE", new Integer(Types.CLOB));
		}
	}

	/**
	 * Compare if two objects represent the same thing.
	 * 
	 * @param obj <code>Object</code> to compare
	 * @return <code>true</code> if objects are equal
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ColumnModel))
		{
			return false;
		}
		ColumnModel tm = (ColumnModel)obj;
		// Equality rests on the record alone, so two separately built models over equal records
		// are equal.
		return m_record.equals(tm.getRecord());
	}

	/**
	 * Taken from the record, which equals compares first.
	 */
	public int hashCode()
	{
		return m_record.hashCode();
	}
}
