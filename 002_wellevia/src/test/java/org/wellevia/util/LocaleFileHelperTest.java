/*
 * Checks that LocaleHelper builds locales from abbreviations and refuses unknown ones, and that
 * FileHelper strips path and extension from a file name.
 */
package org.wellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocaleFileHelperTest {

    @Test
    void localesAreMadeFromTheirAbbreviation() {
        // Case does not matter here: en_us and NL are both accepted.
        assertEquals(Locale.US, LocaleHelper.getLocale("en_us"));
        assertEquals(new Locale("nl"), LocaleHelper.getLocale("NL"));
        // "Default" gives a locale with empty language and country.
        assertEquals(new Locale("", ""), LocaleHelper.getLocale("Default"));
        assertNull(LocaleHelper.getLocale("xx"));
        // An unknown language or an unknown country in the pair gives null.
        assertNull(LocaleHelper.getLocale("en_zz"));
        assertNull(LocaleHelper.getLocale(null));
        assertTrue(LocaleHelper.isCountry("DE"));
        // Upper-case EN is not taken as a language, while upper-case DE is taken as a country.
        assertFalse(LocaleHelper.isLanguage("EN"));
    }

    @Test
    void fileNamesLosePathAndExtension() {
        // Built with File.separator so the path suits the platform; everything from the first dot
        // on is dropped, so report.tar.gz becomes report.
        String path = File.separator + "data" + File.separator + "report.tar.gz";
        assertEquals("report", FileHelper.getNameWithoutExt(path));
        assertEquals("plain", FileHelper.getNameWithoutExt("plain"));
        assertNull(FileHelper.getNameWithoutExt(null));
    }
}
