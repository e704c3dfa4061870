/*
 * Wraps a procedure's metadata record and holds its parameter list and return value once a caller
 * sets them. The constructor classifies the entry as a procedure or a function and appends that as
 * a TYPE column, which getType then returns. Equality checks the records first and, if this model
 * has parameters, compares the other model's parameters in the same order. The hash uses the
 * record only, and toString builds a signature from the record, the parameters and the return
 * type.
 */
package org.wellevia.sql.meta;

import java.sql.DatabaseMetaData;
import java.util.Iterator;
import java.util.List;

import org.wellevia.sql.SQLRecord;

/**
 * Metadata for a procedure 
 */
public class ProcedureModel implements SQLMetaModel
{
	public static final String PROCEDURE = "PROCEDURE";
	public static final String FUNCTION = "FUNCTION";
	public static final String PACKAGE = "PACKAGE";
	public static final String PACKAGE_BODY = "PACKAGE BODY";
	private SQLRecord m_record;
	private List parameters;
	private ParameterModel returnValue;
	
	protected ProcedureModel(){}
	
	public ProcedureModel(SQLRecord record)
	{
		m_record = record;
		String type = PROCEDURE;
		// Only a PROCEDURE_TYPE equal to procedureReturnsResult gives FUNCTION; any other value
		// keeps PROCEDURE, so this constructor never sets PACKAGE or PACKAGE_BODY.
		if (m_record.getIntValue("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult)
			type = FUNCTION;
		m_record.setColumn(m_record.getColumnCount(), "TYPE", String.class, type);
	}
	
	public String getName() {
		return m_record.getString("PROCEDURE_NAME");
	}

	public SQLRecord getRecord() {
		return m_record;
	}

	/**
	 * Returns model type: <code>PROCEDURE</code>, <code>FUNCTION</code>,
	 * <code>PACKAGE</code> or <code>PACKAGE_BODY</code>.
	 * @return value of the TYPE column
	 */
	public String getType() {
		return m_record.getString("TYPE");
	}
	
	public List getParameters() {
		return parameters;
	}
	
	protected void setParameters(List list) {
		this.parameters = list;
	}

	public ParameterModel getReturnValue() {
		return returnValue;
	}
	
	protected void setReturnValue(ParameterModel model)
	{
		this.returnValue = model;
	}

	public String getCatalog()
	{
		return m_record.getString("PROCEDURE_CAT");
	}

	public String getSchema()
	{
		return m_record.getString("PROCEDURE_SCHEM");
	}	


	/**
	 * Compare if two objects represent the same thing.
	 * 
	 * @param obj <code>Object</code> to compare
	 * @return <code>true</code> if objects are equal
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ProcedureModel))
		{
			return false;
		}
		ProcedureModel tm = (ProcedureModel)obj;
		boolean b = m_record.equals(tm.getRecord());

		if (b && parameters != null && !parameters.isEmpty())
		{
			List cols = tm.getParameters();
			if (cols == null || cols.size() != parameters.size())
			{
				return false;
			}
			else
			{
				for (int i=0; i < parameters.size(); i++)
				{
					b = parameters.get(i).equals(cols.get(i));
					if (!b)
					{
						break;
					}
				}
			}
		}
		return b;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getType()).append(" ");
		// Prints schema, then catalog, then name, for example FUNCTION APP.CAT.TOTAL( A 1 INTEGER
		// ) INTEGER; a null schema or catalog is appended as the text null.
		sb.append(getSchema()).append(".").append(getCatalog()).append(".");
		sb.append(getName()).append("( ");
		int cnt = 0;
		// A model whose parameters were never read lists none.
		if (getParameters() != null)
		for (Iterator it = getParameters().iterator(); it.hasNext();)
		{
			ParameterModel pm = (ParameterModel)it.next();
			// Puts a comma only before the second and later parameters.
			if (cnt > 0)
			{
				sb.append(", ");
			}
			sb.append(pm.toString());
			cnt++;
		}
		sb.append(" )");
		if (getReturnValue() != null)
		{
			sb.append(" ").append(getReturnValue().getType());
		}
		return sb.toString();
	}

	/**
	 * Taken from the record, which equals compares first.
	 */
	public int hashCode()
	{
		return m_record.hashCode();
	}
}
