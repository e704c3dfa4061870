/*
 * Checks the Y/N form of booleans: true and false give "Y" and "N", and reading accepts a single y
 * in any case with surrounding blanks, while "yes" counts as false.
 */
package org.wellevia.data.sql;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlDataHelperTest {

    @Test
    void booleansAreStoredAsYesOrNo() {
        assertEquals("Y", SqlDataHelper.getYesNo(true));
        assertEquals("N", SqlDataHelper.getYesNo(false));
        assertTrue(SqlDataHelper.getBoolean(" y "));
        assertFalse(SqlDataHelper.getBoolean("N"));
        assertFalse(SqlDataHelper.getBoolean("yes"));
    }
}
