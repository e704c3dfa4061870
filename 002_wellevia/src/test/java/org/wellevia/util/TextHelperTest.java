/*
 * Checks the text utilities: StringHelper capitals, stripping, padding, line breaking and bracket
 * matching; JavaHelper names made from database-style words; and SQLHelper quoting, quote
 * stripping and identifier shortening.
 */
package org.wellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.wellevia.sql.SQLHelper;

class TextHelperTest {

    @Test
    void stringHelperCapsStripsAndFilters() {
        assertEquals("Hello World", StringHelper.initCaps("hello world", ' '));
        // Surrounding spaces and every dash are removed.
        assertEquals("abc", StringHelper.stripper(" a-b-c ", '-'));
        // Only letters and digits stay, in upper case.
        assertEquals("AB1", StringHelper.baseOnly("a-b 1!"));
        // The index of the first char that is no letter or digit: '-' at 4; with none, the length,
        // 3.
        assertEquals(4, StringHelper.getNonBaseCharacter("abc1-x"));
        assertEquals(3, StringHelper.getNonBaseCharacter("abc"));
        // The search starts at 2, so the dash at 1 is passed over and the space at 4 is found.
        assertEquals(4, StringHelper.getNonBaseCharacter("a-bc d", 2));
        assertTrue(StringHelper.isEmpty(""));
        assertTrue(StringHelper.isQuoteCharacter('"'));
        assertFalse(StringHelper.isQuoteCharacter('('));
    }

    @Test
    void stringHelperPadsAndBreaksLines() {
        assertEquals("007", StringHelper.leftPad("7", "0", 3));
        // Too long input keeps its rightmost chars for leftPad and its leftmost for rightPad.
        assertEquals("345", StringHelper.leftPad("12345", "0", 3));
        assertEquals("ab--", StringHelper.rightPad("ab", "-", 4));
        assertEquals("abcd", StringHelper.rightPad("abcdef", "-", 4));
        assertThrows(NullPointerException.class, () -> StringHelper.leftPad("7", null, 3));
        String nl = System.getProperty("line.separator");
        // Each word keeps its trailing space; "one two " fills 8 chars, so "three" starts a new
        // line.
        assertEquals("one two " + nl + "three " + nl + "four " + nl + "five",
                StringHelper.breakLine("one two three four five", 8));
    }

    @Test
    void stringHelperMatchesBrackets() {
        // The nested pair at 3 and 5 is skipped, so the bracket opened at 1 closes at 7.
        assertEquals(7, StringHelper.matchBracket('(', "f(a(b)c)d"));
        // With a position, the char there is matched: the quote at 0 closes at 3.
        assertEquals(3, StringHelper.matchBracket(0, "'ab'c"));
        assertEquals(-1, StringHelper.matchBracket('(', "f(a"));
        // -1 also when nothing closes or no such bracket is found.
        assertEquals(-1, StringHelper.matchBracket(0, "x("));
        assertEquals(-1, StringHelper.matchBracket('[', "none"));
    }

    @Test
    void javaHelperBuildsNames() {
        // Underscores, spaces and dashes split words; objectName gives upper camel case,
        // variableName lower camel case and memberName adds the m_ prefix.
        assertEquals("CustomerName", JavaHelper.objectName("customer_name"));
        assertEquals("firstName", JavaHelper.variableName("first name"));
        assertEquals("m_orderId", JavaHelper.memberName("ORDER-ID"));
        // A leading char that is no letter is dropped.
        assertEquals("no", JavaHelper.variableName("#no"));
        // Plurals become singular, with ies turned into y, and the case is reset.
        assertEquals("Category", JavaHelper.singleName("categories"));
        assertEquals("Item", JavaHelper.singleName("ITEMS"));
        assertEquals("Order", JavaHelper.objectName("order_"));
        assertThrows(NullPointerException.class, () -> JavaHelper.variableName(null));
    }

    @Test
    void sqlHelperEncodesStripsAndShortens() {
        // Single quotes are doubled for use inside an SQL string.
        assertEquals("it''s", SQLHelper.encode("it's"));
        assertNull(SQLHelper.encode(null));
        assertEquals("x", SQLHelper.stripQuotes(" 'x' "));
        assertEquals("y", SQLHelper.stripQuotes("\"y\""));
        // Only a matching pair of quotes is stripped; mixed quotes stay.
        assertEquals("'x\"", SQLHelper.stripQuotes("'x\""));
        // Names longer than the limit are shortened by dropping vowels until they fit.
        assertEquals("CUSTMR_NME", SQLHelper.limitIdentifier("CUSTOMER_NAME", 10));
        assertEquals("ORDER_LNE_TM", SQLHelper.limitIdentifier("ORDER_LINE_ITEM", 12));
        assertEquals("SHORT", SQLHelper.limitIdentifier("SHORT", 10));
        // A name of consonants only has nothing to drop and still exceeds 5, so it throws.
        assertThrows(RuntimeException.class, () -> SQLHelper.limitIdentifier("BCDFGHJKLMNP", 5));
    }
}
