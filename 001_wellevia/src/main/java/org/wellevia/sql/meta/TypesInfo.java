package org.wellevia.sql.meta;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.wellevia.log.Logger;
import org.wellevia.sql.meta.types.Stream;

public class TypesInfo {

    /**
     * Shared instance with no connection. It always uses the default type names, and getLimitRows
     * gives the LIMIT clause on it.
     */
    public static final TypesInfo DEFAULT = new TypesInfo();

    public static final int SMALLEST = 22;
    public static final int OPTIMIZE = 10;
    public static final int LARGE = 9;
    /**
     * This is the precision threshold for choosing int over long and the scale limit for double.
     * SMALLEST, OPTIMIZE and LARGE are the values defined for it.
     */
    private int m_dataModel = OPTIMIZE;
    private HashMap m_types;
    private String m_dbUrl;

    TypesInfo() {
    }

    /**
     * Create a new types info from a JDBC connection.
     *
     * @param con valid JDBC connection.
     */
    public TypesInfo(Connection con) {
        // If reading metadata fails, the error is logged and not rethrown. Any types added before
        // the failure are kept, and m_dbUrl may be left null, which getLimitRows reads as a
        // database other than Oracle.
        try {
            setTargetTypes(con);
            m_dbUrl = con.getMetaData().getURL();
        } catch (SQLException se) {
            Logger.println(se.getMessage(), Logger.DEBUG);
        }
    }

    private void addTargetTypes(int sqlType, String targetType) {
        if (m_types == null) m_types = new HashMap();

        // The first row the driver reports for a JDBC type wins; later rows for the same type
        // never replace it, so the driver's type-info order decides the name.
        if (!m_types.containsKey(new Integer(sqlType)))
            m_types.put(new Integer(sqlType), targetType);
    }

    /**
     * Get the type to use for the javatype.
     *
     * @param simpleType the java type.
     * @return the SQL type to use.
     */
    public int getDataType(Class simpleType) {
        int retval;

        if (simpleType == boolean.class)
            retval = Types.BIT;

        else if (simpleType == short.class)
            retval = Types.SMALLINT;

        else if (simpleType == int.class)
            retval = Types.INTEGER;

        else if (simpleType == long.class)
            retval = Types.DECIMAL;

        else if (simpleType == float.class || simpleType == double.class)
            retval = Types.DECIMAL;

        else if (simpleType == String.class)
            retval = Types.VARCHAR;

        else if (simpleType == Date.class)
            retval = Types.DATE;
        else if (simpleType == Timestamp.class)
            retval = Types.TIMESTAMP;
        else
            retval = Types.OTHER;

        return retval;
    }

    private String getDefaultDatatype(int jdbcType) {
        String targetType = null;

        switch (jdbcType) {
            case Types.BIT:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                targetType = "NUMBER";
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                targetType = "NUMBER";
                break;

            case Types.CHAR:
            case Types.VARCHAR:
                targetType = "VARCHAR2";
                break;

            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                targetType = "DATE";
                break;

            case Types.OTHER:
                targetType = "BLOB";
                break;
            default:
                // Unknown codes give an SQL comment instead of null, so the generated DDL still
                // reads, but the type is missing.
                targetType = "/* value: " + jdbcType + " cannot be determinend */";
                break;
        }
        return targetType;
    }

    /**
     * Get the Java language class name for the SQL type.
     *
     * @param sqlType  the SQL Type to get name for.
     * @param prec     the precision of the value (only used for numerics).
     * @param scale    the scale of the value (only used for numerics).
     * @return the name of the java class.
     */
    public String getJavaTypeName(int sqlType, int prec, int scale) {
        String typeName = "";

        switch (sqlType) {

            case Types.BIT:
                typeName = boolean.class.getName();
                break;

            case Types.TINYINT:
            case Types.SMALLINT:
                typeName = short.class.getName();
                break;

            case Types.INTEGER:
                typeName = int.class.getName();
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
                // Scale 0 means a whole number: precision below the data model gives int,
                // otherwise long. With OPTIMIZE (10), NUMBER(9,0) maps to int and NUMBER(10,0) to
                // long.
                if (scale == 0) { // integers
                    if (prec < m_dataModel) {
                        typeName = int.class.getName();
                    } else {
                        typeName = long.class.getName();
                    }
                } else {
                    // Fractional values map to double only when precision is below SMALLEST (22)
                    // and scale is below the data model. NUMBER(12,2) gives double, while
                    // NUMBER(22,2) or a scale of 10 or more with OPTIMIZE gives float.
                    if (prec < SMALLEST && scale < m_dataModel) {
                        typeName = double.class.getName();
                    } else {
                        typeName = float.class.getName();
                    }
                }
                break;

            case Types.CHAR:
            case Types.VARCHAR:
                typeName = "String";
                break;

            case Types.DATE:
                typeName = "Date";
                break;

            case Types.TIME:
            case Types.TIMESTAMP:
                typeName = "Timestamp";
                break;

            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
                typeName = "Stream";  // streams are used for long vals
                break;

            case Types.CLOB:
                typeName = "Clob";
                break;
            case Types.BLOB:
                typeName = "Blob";
                break;

            case Types.OTHER:
                typeName = "Object";
                break;

            default:
                typeName = "/* value: " + sqlType + " cannot be determinend */";
                break;
        }
        return typeName;
    }


    public boolean isPrimitive(final int sqlType) {
        // Precision and scale are passed as 0, so NUMERIC, DECIMAL and DOUBLE take the scale-0
        // branch with prec 0, which gives int whenever the data model is positive.
        return getJavaType(sqlType, 0, 0).isPrimitive();
    }

    public Class getJavaType(int sqlType, int prec, int scale) {
        Class type = null;

        switch (sqlType) {

            case Types.BIT:
                type = boolean.class;
                break;

            case Types.TINYINT:
            case Types.SMALLINT:
                type = short.class;
                break;

            case Types.INTEGER:
                type = int.class;
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
                // This must use the same thresholds as getJavaTypeName so that the class and its
                // printed name always agree.
                if (scale == 0) { // integers
                    if (prec < m_dataModel)
                        type = int.class;
                    else
                        type = long.class;
                } else {
                    if (prec < SMALLEST && scale < m_dataModel)
                        type = double.class;
                    else
                        type = float.class;
                }
                break;

            case Types.CHAR:
            case Types.VARCHAR:
                type = String.class;
                break;

            case Types.DATE:
                type = Date.class;
                break;

            case Types.TIME:
            case Types.TIMESTAMP:
                type = Timestamp.class;
                break;

            case Types.CLOB:
                type = Clob.class;
                break;
            case Types.BLOB:
                type = Blob.class;
                break;

            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
                type = Stream.class;  // streams are used for long vals
                break;


            case Types.OTHER:
                type = Object.class;
                break;

            default:
                // Unknown types fall back to String, while getJavaTypeName returns a comment text
                // for the same types, so the two can differ for unmapped codes.
                type = String.class;
                break;
        }
        return type;
    }

    public String getLimitRows(final int rows) {

        String limit = null;

        // Oracle limits rows with ROWNUM, other databases with LIMIT
        if (m_dbUrl != null && m_dbUrl.indexOf("oracle") != -1) {
            // ROWNUM < rows returns at most rows - 1 rows, while LIMIT rows returns up to rows.
            limit = " WHERE ROWNUM < " + rows;
        } else {
            limit = " LIMIT " + rows;
        }

        return limit;
    }


    /**
     * Get the SQL type name for a JDBC type, falling back to a default type
     * when no target type is known.
     *
     * @param sqlType the SQL type to get target type for.
     * @return type name.
     */
    public String getSQLType(int sqlType) {
        String typeName = null;

        // Target types come from the connection. When none were loaded, or the driver has no row
        // for this type, the hard-coded default name is used.
        if (isTargetTypesSet()) {
            typeName = (String) m_types.get(new Integer(sqlType));
        }

        if (typeName == null) {
            typeName = getDefaultDatatype(sqlType);
        }
        return typeName;
    }

    /**
     * Get all target type names known from the connection.
     *
     * @return collection of type names (strings), or null if none are set.
     */
    public Collection getTypeNames() {
        if (!isTargetTypesSet()) {
            return null;
        }

        // This is the live view of the map values, so changes to it are reflected in this
        // instance.
        return m_types.values();
    }

    /**
     * Returns the internal map itself, or null when no types were loaded.
     */
    public HashMap getTypes() {
        return m_types;
    }


    /**
     * Test if targettypes has been set.
     *
     * @return true if set properly.
     */
    private final boolean isTargetTypesSet() {
        return m_types != null;
    }

    /**
     * Sets the precision threshold used when mapping numeric types.
     * @param newDataModel the new threshold.
     */
    public void setDataModel(final int newDataModel) {
        m_dataModel = newDataModel;
    }

    /**
     * Setup what types in our struct we will use for resultsetmeta. This will
     * setup using the jdbc connection specified in parameters to determine
     * types.
     */
    private final void setTargetTypes(Connection con) throws SQLException {

        DatabaseMetaData dbmeta = con.getMetaData();
        ResultSet res = dbmeta.getTypeInfo();
        while (res.next()) {

            // Oracle reports a TIMESTAMP row in its type info, yet TIMESTAMP columns here are
            // created as DATE, matching the default mapping for the time types.
            if (dbmeta.getDriverName().indexOf("Oracle") != -1 && res.getInt("DATA_TYPE") == Types.TIMESTAMP) {
                addTargetTypes(res.getInt("DATA_TYPE"), "DATE");
                continue;
            }
            addTargetTypes(res.getInt("DATA_TYPE"), res.getString("TYPE_NAME"));
        }
        res.close();
    }
}
