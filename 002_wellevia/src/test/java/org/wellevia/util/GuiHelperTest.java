/*
 * Checks GuiHelper centring of one rectangle in another, reading and writing dimensions as text,
 * text width measurement, and recognising colour and font strings.
 */
package org.wellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class GuiHelperTest {

    @Test
    void centresWithoutLeavingTheSource() {
        // A 20 by 10 rectangle in 100 by 50 at (10,10): x is 10 plus (100 - 20) / 2 = 50, y is 10
        // plus (50 - 10) / 2 = 30.
        assertEquals(new Rectangle(50, 30, 20, 10),
                GuiHelper.setMiddle(new Rectangle(0, 0, 20, 10), new Rectangle(10, 10, 100, 50)));
        // A rectangle larger than the target keeps its size and takes the target's origin.
        assertEquals(new Rectangle(10, 10, 200, 100),
                GuiHelper.setMiddle(new Rectangle(0, 0, 200, 100), new Rectangle(10, 10, 100, 50)));
        assertThrows(IllegalArgumentException.class, () -> GuiHelper.setMiddle(null, new Rectangle()));
    }

    @Test
    void dimensionsAreEncodedAndDecoded() {
        // One number gives a square; text that is no number, or empty, gives null.
        assertEquals(new Dimension(20, 20), GuiHelper.decodeDimension("20"));
        assertEquals(new Dimension(20, 30), GuiHelper.decodeDimension("20,30"));
        assertNull(GuiHelper.decodeDimension("x"));
        assertNull(GuiHelper.decodeDimension(""));
        assertEquals("4,5", GuiHelper.encodeDimension(new Dimension(4, 5)));
    }

    @Test
    void measuresTextAndChecksColoursAndFonts() {
        // Even empty text has a width above 0, while null gives 0.
        assertTrue(GuiHelper.getWidth("") > 0);
        assertTrue(GuiHelper.getWidth("MMMM") > GuiHelper.getWidth("M"));
        // With 500 given, the result is 500 rather than the width of "a".
        assertEquals(500, GuiHelper.getWidth("a", 500));
        assertEquals(0, GuiHelper.getWidth(null));
        // Only hex colours with # are accepted, not colour names.
        assertTrue(GuiHelper.isColor("#ff0000"));
        assertFalse(GuiHelper.isColor("red"));
        // Fonts are given as name, style and size joined by dashes; an unknown family is refused.
        assertTrue(GuiHelper.isFont("Dialog-BOLD-12"));
        assertFalse(GuiHelper.isFont(null));
        assertFalse(GuiHelper.isFont("NoSuchFont-12"));
    }
}
