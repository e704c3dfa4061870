/*
 * Converts between Date and text in a fixed day-month-year pattern, in ISO date or timestamp form,
 * and from free user input. User input is read either as six or eight characters with no
 * separators, or as day, month and year tokens split on punctuation, with the month given as a
 * number or a localized name. Parse failures surface as NumberFormatException.
 */
package org.wellevia.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
	/**
	 * One shared calendar and formatter serve every call, so the methods that use them are
	 * synchronized.
	 */
	private static final    Calendar m_cal = Calendar.getInstance ();
	private static final	int THIS_YEAR = m_cal.get (Calendar.YEAR);
	private static final	Locale m_locale = Locale.getDefault ();
	private static final String DEFAULT_DATE 			= "dd-MMM-yyyy";
	private static final String ISO_DATE   			= "yyyy-MM-dd";
	private static final String ISO_COMPLETE		= "yyyy-MM-dd'T'HH:mm:ss.S";
    private static final SimpleDateFormat m_sdf = new SimpleDateFormat ();
    
	public static synchronized final String fromDate (Date date) {
		if (date == null)
			return null;
			
        m_sdf.applyPattern (DEFAULT_DATE);
        return m_sdf.format (date);
	}

	public static final Date	toDate (String source) throws NumberFormatException {
		return toDate (source, m_locale);
	}
	public static synchronized final Date	toDate (String source,
	                                    Locale locale) throws NumberFormatException {
		int day = 0;
 		int month = -1;
 		int year = 0;
 		boolean longyear = false;

		// Only six or eight ASCII letters or digits take the fixed-position branch; a letter there
		// makes parseInt throw NumberFormatException straight to the caller.
		if ((source.length () == 6 && StringHelper.baseOnly (source).length () == 6) ||
			(source.length () == 8 && StringHelper.baseOnly (source).length () == 8)) {
			// date without separators
			if (locale.equals (Locale.US)) {
				month = (Integer.parseInt (source.substring (0, 2)) - 1);
				day = Integer.parseInt (source.substring (2, 4));
			} else {
				day = Integer.parseInt (source.substring (0, 2));
				month = (Integer.parseInt (source.substring (2, 4)) - 1);
			}
			// if longyear
			longyear = ((source.length () - 4) == 4);
			year = Integer.parseInt (source.substring (4));
		} else {
	 		int i = 0;

	 		// split on any non alphanumeric character, except '.' in french
			for (int j = 0; j < source.length (); j++) {
				// The first token becomes the day, each later token before the last separator
				// overwrites the month, and whatever follows the last separator is the year;
				// French keeps '.' inside tokens so abbreviated month names keep their dot.
				if (!Character.isLetterOrDigit (source.charAt (j)) && (!"fr".equals (locale.getLanguage ()) || source.charAt (j) != '.')) {
					if (i == 0) {
						day = Integer.parseInt (source.substring (i, j));
						i = j + 1;
					} else {
						month = getMonth (source.substring (i, j), locale);
						i = j + 1;
					}
				}
			}
			longyear = ((source.length () - i) == 4);
			year = Integer.parseInt (source.substring (i));
		}

		// if all set
		if ((day > 0 & month >= 0 & year > 0)) {
			try {
				// is a short year defined reflect this in result
				if (year < 100 && !longyear) 
					year += ((THIS_YEAR / 100) * 100); // add century

				// With leniency off, an impossible day or month makes getTime throw
				// IllegalArgumentException, which is swallowed so the method ends in
				// NumberFormatException.
				m_cal.setLenient (false); // in case of a failure
				m_cal.set (year, month, day, 0, 0, 0);
				m_cal.set (Calendar.MILLISECOND, 0);
				return (m_cal.getTime ());
			} catch (java.lang.IllegalArgumentException iae) {
			}
		}

		throw new NumberFormatException ("Not a valid date");
	}

	public static synchronized final String isoFromDate (Date date, boolean completeTime) {
        m_sdf.applyPattern (completeTime ? ISO_COMPLETE : ISO_DATE);
        return m_sdf.format (date);
	}
	
	public static final String isoFromDate (Date date) {
		return isoFromDate (date, false);
	}

	public static synchronized final Date	isoToDate (String source) {
		if (source == null)
			return null;
			
		try {
			int ti = source.indexOf ('T');
			boolean timed = (ti > 0 && source.charAt (ti + 3) == ':');
			
	        m_sdf.applyPattern (timed ? ISO_COMPLETE : ISO_DATE);
			return m_sdf.parse (source);	
		} catch (ParseException pe) {
		}

		throw new NumberFormatException ("Not a valid date");
	}
	
	private static int getMonth (String source, Locale locale) {
		int month = 0;
		
		try {
			// try numeric source
			month = Integer.parseInt (source);
			return (month-1);
		} catch (NumberFormatException nfe) {
		}
				
		DateFormatSymbols dfs = new DateFormatSymbols (locale);
		// Outside French, names longer than three characters are compared with full month names
		// and shorter ones with abbreviations; in French a trailing dot selects the abbreviations.
		if ((source.length () > 3 && !"fr".equals (locale.getLanguage ())) || ("fr".equals (locale.getLanguage ()) && !source.endsWith ("."))) {
			String[] monthes = dfs.getMonths ();
			for (int i = 0; i < monthes.length; i++) {
				if (source.equalsIgnoreCase (monthes[i]))
					return (i);
			}
		} else {
			String[] monthes = dfs.getShortMonths ();
			for (int i = 0; i < monthes.length; i++) {
				if (source.equalsIgnoreCase (monthes[i]))
					return (i);
			}
		}		
		return (-1);
	}
}
