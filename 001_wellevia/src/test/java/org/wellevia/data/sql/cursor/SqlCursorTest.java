/*
 * Exercises SqlCursor and OracleCursor on a STOCK table holding pen (ID 1, QTY 5) and ink (ID 2,
 * QTY 3), created before and dropped after each test so every test starts from these two rows. The
 * tests read the column prototype, retrieve all rows or those matching a condition, and write rows
 * back, checking through direct SQL that inserts, updates and deletes reached the table. Other
 * tests show that a row changed since it was read and any SQL failure both end in a DataException.
 */
package org.wellevia.data.sql.cursor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.wellevia.data.DataException;
import org.wellevia.data.cursor.CursorData;
import org.wellevia.data.sql.SqlCondition;
import org.wellevia.sql.oracle.cursor.OracleCursor;

class SqlCursorTest {

    private Connection con;
    private SqlCursor cursor;

    @BeforeEach
    void createStock() throws SQLException {
        con = DriverManager.getConnection("jdbc:h2:mem:cursor", "sa", "");
        con.createStatement().execute("CREATE TABLE STOCK(ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT)");
        con.createStatement().execute("INSERT INTO STOCK VALUES (1, 'pen', 5), (2, 'ink', 3)");
        cursor = new SqlCursor(con, "stock", "SELECT ID, NAME, QTY FROM STOCK");
    }

    @AfterEach
    void dropStock() throws SQLException {
        con.createStatement().execute("DROP TABLE STOCK");
        con.close();
    }

    /**
     * Reads QTY straight from the table instead of through the cursor; -1 means there is no row
     * with that ID, as after a delete.
     */
    private int qty(int id) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("SELECT QTY FROM STOCK WHERE ID = " + id);
        return rs.next() ? rs.getInt(1) : -1;
    }

    @Test
    void prototypeDescribesTheColumns() throws DataException {
        CursorData proto = cursor.getProtoType();
        assertEquals(3, proto.getColumnCount());
        assertEquals("NAME", proto.getColumn(1));
        assertEquals(String.class, proto.getColumnType("NAME"));
        // An INT column is typed as the primitive int, a VARCHAR column as String.
        assertEquals(Integer.TYPE, proto.getColumnType("QTY"));
        // size as digits.decimals
        assertEquals(new BigDecimal("20.0"), proto.getValue("NAME"));
        // Each call returns a new prototype, so a caller can fill it as a fresh row, as the insert
        // test does.
        assertNotSame(proto, cursor.getProtoType());
    }

    @Test
    void retrievesAllRowsOrThoseOfACondition() throws Exception {
        // The form without a condition returns every row, here in ID order.
        List rows = cursor.retrieveList();
        assertEquals(2, rows.size());
        CursorData pen = (CursorData) rows.get(0);
        assertEquals("pen", pen.getString("NAME"));
        assertEquals(5, pen.getIntValue("QTY"));

        assertEquals(2, cursor.retrieve(new SqlCondition("NAME", "ink")).getIntValue("ID"));
        // retrieve gives a single row, or null when nothing matches.
        assertNull(cursor.retrieve(new SqlCondition("NAME", "none")));

        OracleCursor above = new OracleCursor(con, "stock", "SELECT ID, NAME, QTY FROM STOCK WHERE QTY > ?");
        above.addParameter(1, 4);
        // With parameter 1 set to 4 only pen is left; setting it to 2 replaces the value, and the
        // NAME condition is combined with the cursor's own WHERE, so ink (QTY 3) is found.
        assertEquals(1, above.select().size());
        above.addParameter(1, 2);
        assertEquals(2, above.retrieve(new SqlCondition("NAME", "ink")).getIntValue("ID"));
    }

    @Test
    void insertsUpdatesAndDeletesRows() throws Exception {
        CursorData row = cursor.getProtoType();
        row.setValue("ID", 3);
        row.setValue("NAME", "paper");
        row.setValue("QTY", 10);
        assertEquals(1, cursor.insert(row));
        assertEquals(10, qty(3));

        CursorData paper = cursor.retrieve(new SqlCondition("ID", Integer.valueOf(3)));
        paper.setValue("QTY", 11);
        // update returns the number of changed rows; the second update of the same object succeeds
        // because its checksum now matches what the first update wrote.
        assertEquals(1, cursor.update(paper));
        assertEquals(11, qty(3));
        paper.setValue("QTY", 12);
        assertEquals(1, cursor.update(paper));
        assertEquals(12, qty(3));

        assertEquals(1, cursor.delete(paper));
        // After the delete, qty reports that no row with ID 3 remains.
        assertEquals(-1, qty(3));
    }

    @Test
    void updateIsRefusedWhenTheRowChangedSinceItWasRead() throws Exception {
        CursorData pen = cursor.retrieve(new SqlCondition("NAME", "pen"));
        con.createStatement().executeUpdate("UPDATE STOCK SET QTY = 6 WHERE ID = 1");
        pen.setValue("QTY", 9);
        // QTY was set to 6 outside the cursor after the read, so the update is refused with the
        // "Update failed" message and the 6 stays in the table.
        DataException ex = assertThrows(DataException.class, () -> cursor.update(pen));
        assertEquals("Update failed", ex.getMessage());
        assertEquals(6, qty(1));

        con.createStatement().executeUpdate("DELETE FROM STOCK");
        // With the row deleted, the update fails with the same message.
        assertEquals("Update failed", assertThrows(DataException.class, () -> cursor.update(pen)).getMessage());
    }

    @Test
    void sqlErrorsBecomeDataExceptions() throws Exception {
        con.createStatement().execute("CREATE TABLE GONE(A VARCHAR(5))");
        SqlCursor gone = new SqlCursor(con, "gone", "SELECT A FROM GONE");
        // An empty result gives null, not an empty list.
        assertNull(gone.retrieveList());
        con.createStatement().execute("DROP TABLE GONE");
        // Once the table is dropped, retrieve, insert and delete each report their own failure
        // message.
        assertEquals("Retrieve failed", assertThrows(DataException.class, gone::retrieveList).getMessage());
        CursorData row = new CursorData("gone");
        row.setColumn(0, "A", String.class, "x");
        assertEquals("Insert failed", assertThrows(DataException.class, () -> gone.insert(row)).getMessage());
        assertEquals("Delete failed", assertThrows(DataException.class, () -> gone.delete(row)).getMessage());
    }

    @Test
    void aSelectTheDatabaseRefusesGivesADataException() {
        SqlCursor bad = new SqlCursor(con, "bad", "SELECT A FROM NOPE");
        // When the database rejects the SQL, the DataException carries the SQLException as its
        // cause, whether it comes from a plain retrieve, from the prototype or from a condition on
        // an unknown column.
        assertInstanceOf(SQLException.class, assertThrows(DataException.class, bad::retrieveList).getCause());
        assertInstanceOf(SQLException.class, assertThrows(DataException.class, bad::getProtoType).getCause());
        assertInstanceOf(SQLException.class, assertThrows(DataException.class,
                () -> cursor.retrieveList(new SqlCondition("NOPE", "x"))).getCause());
    }
}
