/*
 * Checks SQLRecord, a row of named and typed column values. A record can be filled from the
 * current row of a ResultSet, built as an empty shell from result metadata, or set up column by
 * column. The tests cover case-blind lookup by name, lookup by zero-based position, and the typed
 * getters. Those getters return empty values for missing columns and throw on most values of other
 * types. Cloning and equality are checked last.
 */
package org.wellevia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class SQLRecordTest {

    /**
     * One H2 SELECT with no table yields a single row with an integer, a string, a decimal, a
     * boolean and a typed NULL.
     */
    private static final String SELECT = "SELECT 7 AS QTY, 'pen' AS NAME, CAST(2.50 AS DECIMAL(5,2)) AS PRICE,"
            + " TRUE AS ACTIVE, CAST(NULL AS VARCHAR) AS NOTE";

    @Test
    void recordFromResultSetReadsTypedValuesByNameAndPosition() throws SQLException {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:record", "sa", "")) {
            // next() must move onto the row before createRecord reads its values.
            ResultSet rs = con.createStatement().executeQuery(SELECT);
            rs.next();
            SQLRecord record = SQLRecord.createRecord(rs);

            assertEquals(5, record.getColumnCount());
            assertEquals("QTY", record.getColumn(0));
            // Name lookup ignores case, as qty, Qty and note all resolve, and the H2 integer
            // column is typed as Integer.
            assertEquals(Integer.class, record.getColumnType("qty"));
            assertEquals(7, record.getIntValue("Qty"));
            assertEquals(7, record.getIntValue(0));
            assertEquals("pen", record.getString("NAME"));
            assertEquals("pen", record.getString(1));
            assertEquals(2.5, record.getDoubleValue("PRICE"));
            // The decimal 2.50 reads as 2.5, and both the int and long getters give 2.
            assertEquals(2, record.getIntValue("PRICE"));
            assertEquals(2L, record.getLongValue("PRICE"));
            assertTrue(record.getBoolValue("ACTIVE"));
            // SQL NULL reads as null, and getIndex returns the zero-based position, 4 for the
            // fifth column.
            assertNull(record.getValue("NOTE"));
            assertEquals(4, record.getIndex("note"));

            // An empty record takes names and types from the metadata but holds no values.
            SQLRecord empty = SQLRecord.createEmptyRecord(rs.getMetaData());
            assertEquals("PRICE", empty.getColumn(2));
            assertEquals(BigDecimal.class, empty.getColumnType(2));
            assertNull(empty.getValue(2));
        }
    }

    @Test
    void missingColumnsReadAsEmptyValues() {
        SQLRecord record = new SQLRecord();
        // setColumn takes the position, name, type and value.
        record.setColumn(0, "A", String.class, "x");
        // A missing or null name gives -1, and every getter then returns null, 0, 0.0 or false
        // instead of throwing.
        assertEquals(-1, record.getIndex("B"));
        assertEquals(-1, record.getIndex(null));
        assertNull(record.getValue("B"));
        assertNull(record.getString("B"));
        assertEquals(0, record.getIntValue("B"));
        assertEquals(0L, record.getLongValue("B"));
        assertEquals(0.0, record.getDoubleValue("B"));
        assertFalse(record.getBoolValue("B"));
    }

    @Test
    void gettersRejectValuesOfAnotherType() {
        SQLRecord record = new SQLRecord();
        record.setColumn(0, "N", Integer.class, Integer.valueOf(3));
        record.setColumn(1, "S", String.class, "abc");
        record.setColumn(2, "L", Long.class, Long.valueOf(4));
        // The number getters throw NumberFormatException for a value they don't read, such as an
        // Integer read as a double or long, even though BigDecimal is read as int and long.
        assertThrows(NumberFormatException.class, () -> record.getDoubleValue("N"));
        assertThrows(NumberFormatException.class, () -> record.getBoolValue("N"));
        assertThrows(NumberFormatException.class, () -> record.getIntValue("S"));
        assertThrows(NumberFormatException.class, () -> record.getIntValue("L"));
        assertThrows(NumberFormatException.class, () -> record.getLongValue("N"));
        // getString casts, so an Integer gives ClassCastException; a position past the last column
        // gives ArrayIndexOutOfBoundsException.
        assertThrows(ClassCastException.class, () -> record.getString("N"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> record.getColumn(3));
    }

    @Test
    void cloneCopiesValuesAndCloneDefinitionOnlyColumns() {
        // Built with 3 but given only two columns, the record reports a count of 2.
        SQLRecord record = new SQLRecord(3);
        record.setColumn(0, "A", String.class, "x");
        record.setColumn(1, "B", Integer.class, Integer.valueOf(1));
        assertEquals(2, record.getColumnCount());

        SQLRecord copy = (SQLRecord) record.clone();
        assertEquals(record, copy);
        assertEquals("x", copy.getString("A"));
        // Changing a value on the copy makes it unequal to the original and leaves the original's
        // A at x.
        copy.setValue("A", "y");
        assertNotEquals(record, copy);
        assertFalse(record.equals(null));

        // the same values swapped between two columns give the same hash, but another record
        SQLRecord ab = new SQLRecord();
        ab.setColumn(0, "A", String.class, "p");
        ab.setColumn(1, "B", String.class, "q");
        SQLRecord ba = new SQLRecord();
        ba.setColumn(0, "A", String.class, "q");
        ba.setColumn(1, "B", String.class, "p");
        assertNotEquals(ab, ba);
        assertEquals("x", record.getString("A"));

        // The definition keeps each column's name and type but no values.
        SQLRecord definition = record.cloneDefinition();
        assertEquals("B", definition.getColumn(1));
        assertEquals(Integer.class, definition.getColumnType(1));
        assertNull(definition.getValue(1));
    }
}
