package org.wellevia.sql;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * SQLRecord is a class that represents a database record 
 * A Record is a collection of columns, each having a name and columntype.
 * And finally a column has a value.
 * This class offers a few smart methods to set values and convert values in
 * a number of datatypes.
 *
 */
public class SQLRecord implements Cloneable {

    /**
     * Array holding column header values. 
     * This array is triplets (size a multiple of 3) of columnName,datatype and value 
     */
    private Object[] m_record;

    /**
     * Construct a default sqlrecord.
     */
    public SQLRecord() {
        this(0);
    }

    /**
     * Construct a sqlrecord with initial size.
     * resizing this object is expensive, so better set initial size to largest expected.
     */
    public SQLRecord(int initialSize) {
        // The argument sizes the backing array itself, at three slots per column, so SQLRecord(6)
        // starts with room for 2 columns. The setters grow it as needed.
        m_record = new Object[initialSize];
    }

    /**
     * Counts whole triplets only, so an array of length 7 counts as 2 columns.
     */
    public int getColumnCount() {
        return m_record.length / 3;
    }

    /**
     * Set name of column on index idx 
     * @param idx 
     * @param name column name
     */
    public void setColumn(int idx, String name) {
        // Growing before the write keeps slot idx*3 in range. Setting idx 4 on a 2-column record
        // grows the array to 15 slots.
        if (idx >= (m_record.length / 3)) {
            resize(idx + 1);
        }
        m_record[idx * 3] = name;
    }

    /**
     * Get name of column on positon idx
     * @param idx column position
     * @return name of column
     */
    public String getColumn(int idx) {
        // Reads never grow the array; an index past the last column throws
        // ArrayIndexOutOfBoundsException.
        return (String) m_record[idx * 3];
    }

    /**
     * Set datatype of column on position idx.
     * @param idx of column
     * @param c Datatype of column
     */
    public void setColumnType(int idx, Class c) {
        if (idx >= (m_record.length / 3)) {
            resize(idx + 1);
        }
        m_record[(idx * 3) + 1] = c;
    }

    /**
     * Get columntype of columnName.
     * @param name column name
     * @return columntype of column name
     */
    public Class getColumnType(String name) {
        int idx = getIndex(name);
        if (idx == -1) {
            return null;
        }
        return (Class) m_record[(idx * 3) + 1];
    }

    /**
     * Get columntype of column on position idx.
     * @param idx column position
     * @return columntype of column on position.
     */
    public Class getColumnType(int idx) {
        return (Class) m_record[(idx * 3) + 1];
    }

    /**
     * Set value of column on position idx.
     * @param idx position of column
     * @param value value to set
     */
    public void setValue(int idx, Object value) {
        if (idx >= (m_record.length / 3)) {
            resize(idx + 1);
        }
        m_record[(idx * 3) + 2] = value;
    }

    /**
     * Set value of column with name.
     * @param name column name
     * @param value value to set
     */
    public void setValue(String name, Object value) {
        setValue(getIndex(name), value);
    }

    /**
     * Set column. This efficiently sets name, value and columntype.
     * @param idx
     * @param name
     * @param c
     * @param value
     */
    public void setColumn(int idx, String name, Class c, Object value) {
        // setColumn grows the array first, so the two writes that follow always fit.
        setColumn(idx, name);
        setColumnType(idx, c);
        setValue(idx, value);
    }

    /**
     * Set column.
     * @param idx
     * @param name
     * @param c
     */
    public void setColumn(int idx, String name, Class c) {
        setColumn(idx, name);
        setColumnType(idx, c);
    }

    /**
     * Get value of column on position idx.
     * This simply returns an Object, so the value returned is an Object as well.
     * @param idx
     * @return value
     */
    public Object getValue(int idx) {
        return m_record[(idx * 3) + 2];
    }

    /**
     * Get boolean value of column with given name.
     * If value is not a boolean or cannot be read a NumberFormatException
     * is thrown.
     * @param name
     * @return boolean value
     */
    public boolean getBoolValue(String name) {
        // A name that is not found gives false, just as a null value does.
        int idx = getIndex(name);
        if (idx == -1) {
            return false;
        }
        return getBoolValue(idx);
    }

    /**
     * Get boolean value of column on position idx.
     * If value is not a boolean or cannot be read a NumberFormatException
     * is thrown.
     * @param idx
     * @return boolean value
     */
    public boolean getBoolValue(int idx) {
        // Only null, Boolean and String are accepted. A String is true only when it equals "true",
        // ignoring case.
        Object value = getValue(idx);
        if (value == null) {
            return false;
        } else if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        throw new NumberFormatException("Value is not a boolean");
    }

    /**
     * Get double value of column on position idx.
     * If value is not a double or cannot be read a NumberFormatException
     * is thrown.
     * @param idx
     * @return double value
     */
    public double getDoubleValue(int idx) {
        Object value = getValue(idx);
        if (value == null) {
            // Only BigDecimal values convert; any other number type, including Double, throws.
            return 0.0;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        } else {
            throw new NumberFormatException("Value is not a number");
        }
    }

    /**
     * Get double value of column with given name.
     * If value is not a double or cannot be read a NumberFormatException
     * is thrown.
     * @param name
     * @return double value
     */
    public double getDoubleValue(String name) {
        int idx = getIndex(name);
        if (idx == -1) {
            return 0;
        }
        return getDoubleValue(idx);
    }

    /**
     * Get type safe integer value of column on position idx.
     * If value is not an integer or cannot be parsed a NumberFormatException
     * is thrown.
     * @param idx position of column
     * @return integer value
     */
    public int getIntValue(int idx) {
        Object value = getValue(idx);
        if (value == null) {
            return 0;
        } else if (value instanceof BigDecimal) {
            // BigDecimal.intValue drops any fraction, so 3.9 becomes 3, and keeps only the low 32
            // bits of larger values. A String must parse as a plain int.
            return ((BigDecimal) value).intValue();
        } else if (value instanceof Integer) {
            return ((Integer) value);
        } else if (value instanceof Short) {
            return ((Short) value).intValue();
        } else if (value instanceof String) {
            return Integer.parseInt((String) value);
        } else {
            throw new NumberFormatException("Value is not a number");
        }
    }

    /**
     * Get type safe long (64 bit) value of column on position idx.
     * If value is not an long or cannot be parsed a NumberFormatException
     * is thrown.
     * @param idx position of column
     * @return long value
     */
    public long getLongValue(int idx) {
        Object value = getValue(idx);
        if (value == null) {
            return 0;
        } else if (value instanceof BigDecimal) {
            // Only BigDecimal is accepted here, unlike getIntValue, so an Integer value throws.
            return ((BigDecimal) value).longValue();
        } else {
            throw new NumberFormatException("Value is not a number");
        }
    }

    /**
     * Get type safe long (64 bit) value of column with name specified.
     * If value is not an long or cannot be parsed a NumberFormatException
     * is thrown.
     * @param name column name
     * @return long value
     */
    public long getLongValue(String name) {
        int idx = getIndex(name);
        if (idx == -1) {
            return 0;
        }
        return getLongValue(idx);
    }

    /**
     * Get value as String of columnName.
     * The value is cast to String, so a value of another datatype throws a
     * ClassCastException. If the column is not found null is returned.
     * @param name columname to return as string
     * @return string value of column 
     */
    public String getString(String name) {
        // A name that is not found gives null.
        return (String) getValue(name);
    }

    /**
     * Get value as String of column on position idx.
     * The value is cast to String, so a value of another datatype throws a
     * ClassCastException.
     * @param idx column position to return as string
     * @return string value of column 
     */
    public String getString(int idx) {
        return (String) getValue(idx);
    }

    /**
     * Return value of column specified.
     * This returns the value as an Object.., however it does a check whether the column
     * exists regardless of case. This however is of course slower than getValue(idx).
     * If value does not exist it returns null, so upon assignment of this value to
     * a field with primitive (int, double, boolean) this will throw a nullpointer
     * exception.
     * @param name columnname to return
     * @return value of column
     */
    public Object getValue(String name) {
        int idx = getIndex(name);
        if (idx == -1) {
            return null;
        }
        return m_record[(idx * 3) + 2];
    }

    /**
     * Get the type safe integer value of column with columnName.
     * @param name Name of column
     * @return integer value of column, 0 if no value is set
     */
    public int getIntValue(String name) {
        // A name that is not found reads as 0, the same as a null value.
        int idx = getIndex(name);
        if (idx == -1) {
            return 0;
        }
        return getIntValue(idx);
    }

    /**
     * Get position of column with name. The lookup ignores case.
     * @param name
     */
    public int getIndex(String name) {
        if (name == null) {
            return -1;
        }
        // Only name slots are visited. Unset names are null and never match, since
        // equalsIgnoreCase(null) is false. The result is the column index, not the slot.
        for (int i = 0; i < m_record.length; i += 3) {
            if (name.equalsIgnoreCase((String) m_record[i])) {
                return i / 3;
            }
        }
        return -1;
    }

    /**
     * Check wether this value equals another value.
     * This checks every name, type and value of both records.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SQLRecord && Arrays.equals(m_record, ((SQLRecord) obj).m_record)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a hashcode based on the hashcode of all children.
     */
    public int hashCode() {
        // Each non-null slot adds its position times 43 plus its own hash; null slots add nothing.
        // A record holding only the name "A" hashes to 13 + 0 + 65 = 78.
        int hashCode = 13;
        for (int i = 0; i < m_record.length; i++) {
            if (m_record[i] != null) {
                hashCode += (i * 43) + m_record[i].hashCode();
            }
        }
        return hashCode;
    }

    /**
     * Resize this SQLRecord to hold at least idx of columns.
     */
    private final void resize(int idx) {
        // The argument is a column count, not a slot count. Old slots are copied to the same
        // positions, so the triplets stay aligned.
        if (idx <= (m_record.length / 3)) {
            return;
        }
        Object[] record = new Object[idx * 3];
        System.arraycopy(m_record, 0, record, 0, m_record.length);
        m_record = record;
    }

    /**
     * Clone this object.
     * @return a new SQLRecord with only name and columntype
     */
    public SQLRecord cloneDefinition() {
        // Only names and types are copied; the values stay null.
        SQLRecord record = new SQLRecord(this.getColumnCount());
        for (int i = 0; i < getColumnCount(); i++) {
            record.setColumn(i, getColumn(i), getColumnType(i));
        }
        return record;
    }

    /**
     * Clone this object.
     * @return a new complete clone of this 'record' /SQLRecord)
     */
    public Object clone() {
        // Values are carried over by reference, so mutable values are shared with the copy.
        SQLRecord record = new SQLRecord(this.getColumnCount());
        for (int i = 0; i < getColumnCount(); i++) {
            record.setColumn(i, getColumn(i), getColumnType(i), getValue(i));
        }
        return record;
    }

    /**
     * Create a SQLRecord for given resultset
     * @param rs resultset
     * @return SQLRecord with columnname, columntype and value of each column
     */
    public static final SQLRecord createRecord(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        SQLRecord record = new SQLRecord(meta.getColumnCount());
        try {
            // JDBC columns are 1-based, while record positions start at 0. Values come from the
            // current row, so rs must already be positioned on one. A column class that cannot be
            // loaded by name becomes a SQLException.
            for (int i = 1; i < (meta.getColumnCount() + 1); i++) {
                record.setColumn(i - 1, meta.getColumnName(i),
                        Class.forName(meta.getColumnClassName(i)), rs.getObject(i));
            }
        } catch (ClassNotFoundException cnfex) {
            throw new SQLException("Cannot determine datatype for one of the fields");
        }
        return record;
    }

    /**
     * Create a SQLRecord without value
     * @param meta resultsetmetadata
     * @return SQLRecord with columnname and columntype of each column
     */
    public static final SQLRecord createEmptyRecord(ResultSetMetaData meta)
            throws SQLException {
        try {
            SQLRecord record = new SQLRecord(meta.getColumnCount());
            for (int i = 1; i < (meta.getColumnCount() + 1); i++) {
                // Same mapping as createRecord, but no row is read.
                record.setColumn(i - 1, meta.getColumnName(i),
                        Class.forName(meta.getColumnClassName(i)));
            }
            return record;
        } catch (ClassNotFoundException cnfex) {
            throw new SQLException("Cannot determine datatype for one of the fields");
        }
    }
}
