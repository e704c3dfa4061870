/*
 * Represents a stored procedure or function as a metadata record. It also holds an optional
 * parameter list and a return-value parameter, which are filled in later through the protected
 * setters. The constructor classifies the routine and appends the result as a TYPE column on the
 * record, which getType reads back. Equality compares the records and then, when this side has
 * parameters, each parameter in order.
 */
package org.wellevia.sql.meta;

import java.sql.DatabaseMetaData;
import java.util.List;

import org.wellevia.sql.SQLRecord;

public class ProcedureModel implements SQLMetaModel {
    public static final String PROCEDURE = "PROCEDURE";
    public static final String FUNCTION = "FUNCTION";
    public static final String PACKAGE = "PACKAGE";
    public static final String PACKAGE_BODY = "PACKAGE BODY";
    
    private SQLRecord m_record;
    /**
     * This is null until setParameters is called. The order of entries matters to equals.
     */
    private List parameters;
    /**
     * This is null until setReturnValue is called, and equals does not compare it.
     */
    private ParameterModel returnValue;
    
    protected ProcedureModel() {}
    
    public ProcedureModel(SQLRecord record) {
        m_record = record;
        String type = PROCEDURE;
        // Only procedureReturnsResult maps to FUNCTION. procedureNoResult, procedureResultUnknown
        // and any other code stay PROCEDURE.
        if (m_record.getIntValue("PROCEDURE_TYPE") == DatabaseMetaData.procedureReturnsResult) {
            type = FUNCTION;
        }
        // Appending at getColumnCount() adds TYPE after the existing columns, which changes the
        // record passed in.
        m_record.setColumn(m_record.getColumnCount(), "TYPE", String.class, type);
    }
    
    public String getName() {
        return m_record.getString("PROCEDURE_NAME");
    }
    
    /**
     * @see org.wellevia.sql.meta.SQLMetaModel#getRecord()
     */
    public SQLRecord getRecord() {
        return m_record;
    }
    
    /**
     * @see org.wellevia.sql.meta.SQLMetaModel#getType()
     */
    public String getType() {
        return m_record.getString("TYPE");
    }
    
    public List getParameters() {
        return parameters;
    }
    
    protected void setParameters(List parameterList) {
        parameters = parameterList;
    }
    
    public ParameterModel getReturnValue() {
        return returnValue;
    }
    
    protected void setReturnValue(ParameterModel model) {
        returnValue = model;
    }
    
    public String getCatalog() {
        return m_record.getString("PROCEDURE_CAT");
    }
    
    public String getSchema() {
        return m_record.getString("PROCEDURE_SCHEM");
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ProcedureModel)) {
            return false;
        }

        ProcedureModel model = (ProcedureModel) obj;
        boolean result = m_record.equals(model.getRecord());
        // The parameters are compared only when this side has some, so swapping the operands can
        // change the result.
        if (result && parameters != null && !parameters.isEmpty()) {
            List compareTo = model.getParameters();
            if (compareTo == null || compareTo.size() != parameters.size()) {
                return false;
            }

            for (int i = 0; i < parameters.size(); i++) {
                // ParameterModel does not override equals. So when the entries are ParameterModel
                // objects, they match only if both lists hold the same instance at that position,
                // even if their records are equal.
                result = parameters.get(i).equals(compareTo.get(i));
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
