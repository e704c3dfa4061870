/*
 * Checks DateHelper parsing of compact, separated and month-name date forms, ISO writing and
 * reading, rejection of impossible dates, and counting the difference between two dates in days,
 * months or years. One test parses from four threads at once to check that parallel calls give
 * correct results.
 */
package org.wellevia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DateHelperTest {

    /**
     * Clearing the calendar zeroes the time fields, so dates compare equal; month is 1-based here
     * and turned 0-based for Calendar.
     */
    private static Date date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    @Test
    void parsesTheCompactAndSeparatedForms() {
        assertEquals(date(2024, 2, 1), DateHelper.toDate("01022024"));
        // A two-digit year, 24, is read as 2024.
        assertEquals(date(2024, 2, 1), DateHelper.toDate("010224"));
        // With Locale.US the month comes before the day: 02012024 is 1 February.
        assertEquals(date(2024, 2, 1), DateHelper.toDate("02012024", Locale.US));
        assertEquals(date(2024, 2, 1), DateHelper.toDate("1-2-24"));
        assertEquals(date(2024, 3, 3), DateHelper.toDate("3-mar-2024", Locale.ENGLISH));
        assertEquals(date(2024, 3, 3), DateHelper.toDate("03.March.2024", Locale.ENGLISH));
        assertEquals(date(2024, 3, 3), DateHelper.toDate(DateHelper.fromDate(date(2024, 3, 3))));
        assertNull(DateHelper.fromDate(null));
    }

    @Test
    void parsesInSeveralThreadsAtOnce() throws InterruptedException {
        // An array, because a lambda can only use effectively final locals; any wrong date or
        // exception in any thread sets it.
        boolean[] wrong = new boolean[1];
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread parses its own date, from 1-1-2024 to 4-4-2024.
            int day = t + 1;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    try {
                        wrong[0] |= !DateHelper.toDate(day + "-" + day + "-2024").equals(date(2024, day, day));
                    } catch (NumberFormatException ex) {
                        wrong[0] = true;
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads)
            thread.join();
        assertFalse(wrong[0]);
    }

    @Test
    void refusesWhatIsNoDate() {
        // 31 February is refused rather than rolled over into March.
        assertThrows(NumberFormatException.class, () -> DateHelper.toDate("31-02-2024"));
        assertThrows(NumberFormatException.class, () -> DateHelper.toDate("1-xyz-2024", Locale.ENGLISH));
        assertThrows(NumberFormatException.class, () -> DateHelper.isoToDate("2024/01/01"));
    }

    @Test
    void writesAndReadsIsoDates() {
        Date d = date(2024, 2, 1);
        assertEquals("2024-02-01", DateHelper.isoFromDate(d));
        assertEquals(d, DateHelper.isoToDate("2024-02-01"));
        // The time part is kept, down to one fractional digit.
        Date withTime = DateHelper.isoToDate("2024-02-01T10:20:30.5");
        assertEquals("2024-02-01T10:20:30.5", DateHelper.isoFromDate(withTime, true));
        assertNull(DateHelper.isoToDate(null));
    }

    @Test
    void countsTheDifferenceBetweenDates() {
        // 15 January to 1 March 2024: 31 days to 15 February, then 15 more in the leap-year
        // February, giving 46.
        assertEquals(46, DateHelper.betweenDate(date(2024, 1, 15), date(2024, 3, 1), Calendar.DAY_OF_MONTH, false));
        // 365 days of 2023 and 366 of 2024
        assertEquals(731, DateHelper.betweenDate(date(2023, 1, 1), date(2025, 1, 1), Calendar.DAY_OF_YEAR, false));
        // January 2023 to March 2024 is 12 plus 2, giving 14 months.
        assertEquals(14, DateHelper.betweenDate(date(2023, 1, 1), date(2024, 3, 1), Calendar.MONTH, false));
        // Without rounding only whole years count: 14 months gives 1.
        assertEquals(1, DateHelper.betweenDate(date(2023, 1, 1), date(2024, 3, 1), Calendar.YEAR, false));
        // With rounding, six months (July to January) counts as a year and four months (September
        // to January) does not.
        assertEquals(1, DateHelper.betweenDate(date(2023, 7, 1), date(2024, 1, 1), Calendar.YEAR, true));
        assertEquals(0, DateHelper.betweenDate(date(2023, 9, 1), date(2024, 1, 1), Calendar.YEAR, true));
        // A null date and a field such as HOUR are both refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> DateHelper.betweenDate(date(2023, 1, 1), null, Calendar.YEAR, false));
        assertThrows(IllegalArgumentException.class,
                () -> DateHelper.betweenDate(date(2023, 1, 1), date(2024, 1, 1), Calendar.HOUR, false));
    }

    @Test
    void countsBackwardsWhenTheLaterDateComesFirst() {
        assertEquals(-14, DateHelper.betweenDate(date(2024, 3, 1), date(2023, 1, 1), Calendar.MONTH, false));
        // 365 days of 2023, 31 of January and 29 of February 2024 give 425, negative because the
        // dates are reversed.
        assertEquals(-425, DateHelper.betweenDate(date(2024, 3, 1), date(2023, 1, 1), Calendar.DAY_OF_YEAR, false));
        assertEquals(-1, DateHelper.betweenDate(date(2024, 3, 1), date(2023, 1, 1), Calendar.YEAR, false));
    }
}
