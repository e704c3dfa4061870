/*
 * Runs SqlCondition and OracleCondition against four ITEM rows in an in-memory H2 database,
 * checking which IDs each condition selects and the condition text it builds. Column conditions,
 * free condition text, comparative operators, prepared-query parameters and ORDER BY all reach the
 * database through getPreparedStatement, which the ids helper runs on a plain SELECT of the ID
 * column.
 */
package org.wellevia.data.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.wellevia.sql.oracle.OracleCondition;

class SqlConditionTest {

    private static Connection con;

    @BeforeAll
    static void createItems() throws SQLException {
        con = DriverManager.getConnection("jdbc:h2:mem:condition", "sa", "");
        con.createStatement().execute("CREATE TABLE ITEM(ID INT PRIMARY KEY, NAME VARCHAR(20), QTY INT, NOTE VARCHAR(20))");
        con.createStatement().execute("INSERT INTO ITEM VALUES (1, 'pen', 5, NULL), (2, 'pencil', 2, 'red'),"
                + " (3, 'paper', 10, NULL), (4, 'ink', 3, 'blue')");
    }

    @AfterAll
    static void close() throws SQLException {
        con.close();
    }

    /**
     * Runs the statement that cond builds on "SELECT ID FROM ITEM" and returns the IDs in row
     * order, so the list assertions also check the ORDER BY the condition adds.
     */
    private static List ids(SqlCondition cond) throws SQLException {
        PreparedStatement ps = cond.getPreparedStatement(con, "SELECT ID FROM ITEM");
        ResultSet rs = ps.executeQuery();
        List ids = new ArrayList();
        while (rs.next())
            ids.add(rs.getInt(1));
        ps.close();
        return ids;
    }

    @Test
    void columnConditionsSelectByEqualityLikeAndNull() throws SQLException {
        assertEquals(List.of(1), ids(new SqlCondition("NAME", "pen")));

        SqlCondition like = new SqlCondition("NAME", "pen%");
        like.addOrderBy("ID", true);
        // A value with % matches as a pattern: "pen%" finds pencil (2) and pen (1), and true on
        // addOrderBy gives descending IDs.
        assertEquals(List.of(2, 1), ids(like));

        SqlCondition noNote = new SqlCondition();
        noNote.addCondition("NOTE", null);
        noNote.addOrderBy("QTY", false);
        // A null value selects rows whose NOTE is NULL, IDs 1 and 3, and false orders ascending by
        // QTY, 5 then 10; running it a second time shows the same condition can build its
        // statement again.
        assertEquals(List.of(1, 3), ids(noNote));
        assertEquals(List.of(1, 3), ids(noNote));

        SqlCondition both = new SqlCondition("QTY", Integer.valueOf(2));
        both.addCondition("NAME", "pencil");
        assertEquals(List.of(2), ids(both));
    }

    @Test
    void conditionTextAndOperatorTakeEffect() throws SQLException {
        SqlCondition text = new SqlCondition("QTY > 3");
        text.addOrderBy("ID", false);
        // Only QTY 5 and 10 are above 3, so ink with QTY 3 is left out.
        assertEquals(List.of(1, 3), ids(text));

        SqlCondition operator = new OracleCondition("QTY", Integer.valueOf(3), ">");
        operator.addCondition("NOTE", null);
        operator.addOrderBy("ID", false);
        // The ">" operator applies only to QTY, while NOTE still matches on null: pen (5) and
        // paper (10) pass both, ink (3) fails both.
        assertEquals(List.of(1, 3), ids(operator));
    }

    @Test
    void preparedQueryTakesItsParameters() throws SQLException {
        SqlCondition cond = new SqlCondition();
        cond.setPreparedQuery("QTY > ? AND QTY < ?");
        cond.addParameter(1, 2);
        cond.addParameter(2, Integer.valueOf(10));
        cond.addCondition("NOTE", null);
        // Bounds 2 and 10 admit pen (5) and ink (3); the NOTE null condition then keeps only pen.
        assertEquals(List.of(1), ids(cond));

        // Adding index 1 again replaces its value, so the bounds become 4 and 10 and still only
        // pen qualifies.
        cond.addParameter(1, 4);
        assertEquals(List.of(1), ids(cond));

        SqlCondition backwards = new SqlCondition();
        backwards.setPreparedQuery("QTY > ? AND QTY < ?");
        backwards.addParameter(2, 10);
        // With only index 2 set the query throws; once index 1 is added, the range 2 to 10 with no
        // NOTE condition gives pen and ink.
        assertThrows(SQLException.class, () -> ids(backwards));
        backwards.addParameter(1, 2);
        assertEquals(List.of(1, 4), ids(backwards));

        SqlCondition unbound = new SqlCondition();
        unbound.setPreparedQuery("WHERE QTY > ? AND QTY < ?");
        unbound.addParameter(1, 2);
        SQLException ex = assertThrows(SQLException.class, () -> ids(unbound));
        // Two placeholders with one parameter produce this message.
        assertEquals("DataC: Not all variables bound", ex.getMessage());
    }

    @Test
    void conditionTextQuotesItsValues() {
        SqlCondition cond = new SqlCondition("NAME", "it's");
        cond.addCondition("NOTE", null);
        cond.addOrderBy("ID", false);
        // A quote inside a value is doubled and a null value becomes "is NULL"; a condition with
        // nothing set gives an empty string, and a date value is written as timestamp text.
        assertEquals(" WHERE NAME = 'it''s' AND NOTE is NULL  ORDER BY ID", cond.getCondition());
        assertEquals("", new SqlCondition().getCondition());
        assertEquals(" WHERE BORN = '2024-01-02 00:00:00.0' ",
                new SqlCondition("BORN", java.sql.Date.valueOf("2024-01-02")).getCondition());
    }
}
