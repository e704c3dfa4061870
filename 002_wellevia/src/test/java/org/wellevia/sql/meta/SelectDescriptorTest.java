/*
 * Checks that SelectDescriptor splits a SELECT statement into its clauses, each kept with its
 * keyword and the space before the next clause, so joining them in order returns the input
 * unchanged.
 */
package org.wellevia.sql.meta;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SelectDescriptorTest {

    @Test
    void splitsASelectIntoItsClauses() {
        String sql = "SELECT a, SUM(b) FROM t WHERE a > 1 GROUP BY a HAVING SUM(b) > 2 ORDER BY a";
        SelectDescriptor select = new SelectDescriptor(sql);
        assertEquals("SELECT a, SUM(b) ", select.getColumns());
        assertEquals("FROM t ", select.getFrom());
        assertEquals("WHERE a > 1 ", select.getWhere());
        assertEquals("GROUP BY a ", select.getGroupBy());
        assertEquals("HAVING SUM(b) > 2 ", select.getHaving());
        assertEquals("ORDER BY a", select.getOrderBy());
        assertEquals(sql, select.toString());
    }

    @Test
    void missingClausesStayNull() {
        // Keywords are matched in lower case too, and clauses that are absent stay null.
        SelectDescriptor select = new SelectDescriptor("select id from item order by id");
        assertEquals("select id ", select.getColumns());
        assertEquals("from item ", select.getFrom());
        assertNull(select.getWhere());
        assertNull(select.getGroupBy());
        assertNull(select.getHaving());
        assertEquals("order by id", select.getOrderBy());

        // A null statement yields null for the text and for each clause.
        SelectDescriptor none = new SelectDescriptor(null);
        assertNull(none.toString());
        assertNull(none.getColumns());
    }

    @Test
    void keywordsInsideTheFirstBracketAreSkipped() {
        // FROM and WHERE inside the bracketed subquery are not taken as clause starts; only the
        // outer FROM and WHERE split the statement.
        SelectDescriptor select = new SelectDescriptor(
                "SELECT (SELECT MAX(x) FROM u WHERE u.id = t.id) m FROM t WHERE t.a = 1");
        assertEquals("SELECT (SELECT MAX(x) FROM u WHERE u.id = t.id) m ", select.getColumns());
        assertEquals("FROM t ", select.getFrom());
        assertEquals("WHERE t.a = 1", select.getWhere());
    }
}
