package org.wellevia.data.cursor;

import org.wellevia.sql.SQLRecord;

/**
 * One row of a cursor. The checksum holds the hashCode of the row as it was read or last written.
 */
public class CursorData extends SQLRecord {
    private String m_name;
    private int m_rowNo;
    /**
     * Compared with the row's hashCode before a write; cloneAll carries it over, clone does not.
     */
    private int m_checksum;

    public CursorData(String name) {
        m_name = name;
    }

    public void setRowNo(int rowNo) {
        m_rowNo = rowNo;
    }

    public int getChecksum() {
        return m_checksum;
    }

    public void setChecksum(int checksum) {
        m_checksum = checksum;
    }

    /**
     * @return a new CursorData with the name, column names and types, without values
     */
    public Object clone() {
        // Only the columns and their types are copied, so values, row number and checksum start
        // empty or zero.
        CursorData cd = new CursorData(m_name);
        for(int i=0;i < getColumnCount();i++)
            cd.setColumn(i,getColumn(i),getColumnType(i));
        return cd;
    }

    /**
     * @return a complete copy of this row
     */
    public CursorData cloneAll() {
        CursorData cd = (CursorData)clone();
        for(int i=0;i < getColumnCount();i++)
            cd.setValue(i,getValue(i));
        // Set directly because clone left them at zero.
        cd.m_rowNo = m_rowNo;
        cd.m_checksum = m_checksum;
        return cd;
    }
}
