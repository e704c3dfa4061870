package org.wellevia.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.wellevia.log.Logger;

/**
 * Helper for converting dates to and from strings and for
 * calculating differences between dates.
 */
public class DateHelper
{
  /**
   * thread safe date format
   */
  static class ThreadSafeDateFormat extends ThreadLocal
  {
    /**
     * called by ThreadLocal init
     * @return object instance for format
     */
    protected Object initialValue()
    {
        // One formatter per thread; each caller re-applies its pattern before use, so the pattern
        // left by a previous call never matters.
        return new SimpleDateFormat();
    }
  } // end of ThreadSafeDateFormat

  /**
   * The shared calendar is set and read by toDate, which is synchronized so that concurrent calls
   * do not see each other's fields.
   */
  private final static Calendar m_cal = Calendar.getInstance();
  /**
   * Captured once at class load; two-digit years are placed in the century current at that moment.
   */
  private final static int THIS_YEAR = m_cal.get(Calendar.YEAR);
  private final static Locale m_locale = Locale.getDefault();

  private static final String DEFAULT_DATE = "dd-MMM-yyyy";
  private static final String ISO_DATE = "yyyy-MM-dd";
  private static final String ISO_COMPLETE = "yyyy-MM-dd'T'HH:mm:ss.S";
  private static ThreadSafeDateFormat m_sdf = new ThreadSafeDateFormat();

  public final static String fromDate(Date dt)
  {
    if(dt == null)
      return null;

    ((SimpleDateFormat)m_sdf.get()).applyPattern(DEFAULT_DATE);

    return ((SimpleDateFormat)m_sdf.get()).format(dt);
  }

  public final static Date toDate(String txt) throws NumberFormatException
  {
    return toDate(txt,m_locale);
  }

  public synchronized final static Date toDate(String txt, Locale locale) throws NumberFormatException
  {
    int dd=0, mm=-1, yy=0;
    boolean full_year = false;

    // Six or eight plain letters or digits with no separator are read as compact ddmmyy(yy), or
    // mmddyy(yy) for the US locale.
    if((txt.length() == 6 && StringHelper.baseOnly(txt).length() == 6)
        || (txt.length() == 8 && StringHelper.baseOnly(txt).length() == 8)
    ) {
      if(locale.equals(Locale.US)) {
        // mmddyy or mmddyyyy
        mm = Integer.parseInt(txt.substring(0,2)) - 1;
        dd = Integer.parseInt(txt.substring(2,4));
      }
      else {
        dd = Integer.parseInt(txt.substring(0,2));
        mm = Integer.parseInt(txt.substring(2,4)) - 1;
      }
      // Four digits after the day and month mean a full year, e.g. "01022024" gives 2024, while
      // "010224" is a two-digit year.
      full_year = txt.length()-4 == 4;
      yy = Integer.parseInt(txt.substring(4));
    }
    else {
      int pos = 0;
      for(int i=0; i<txt.length(); i++) {
        // Any character that is not a letter or digit splits the fields; in French a '.' is kept
        // so abbreviated month names such as "févr." stay whole.
        if(!Character.isLetterOrDigit(txt.charAt(i))
           && (!"fr".equals(locale.getLanguage())
              || txt.charAt(i) != '.'))
        {
          // The first field is always the day and the next is the month; whatever follows the last
          // separator is the year.
          if(pos == 0) {
            dd = Integer.parseInt(txt.substring(pos,i));
            pos = i+1;
          }
          else {
            mm = getMonth(txt.substring(pos,i), locale);
            pos = i+1;
          }
        }
      }
      full_year = txt.length()-pos == 4;
      yy = Integer.parseInt(txt.substring(pos));
    }

    // Day and year must be positive and the month found; otherwise the input falls through to the
    // NumberFormatException.
    if((dd > 0) & (mm >= 0) & (yy > 0) ) {
      try {
        // A two-digit year is moved into the current century, e.g. 24 read in 2024 becomes 2024,
        // and 99 becomes 2099 rather than 1999.
        if( yy < 100 && !full_year )
          yy = yy + (DateHelper.THIS_YEAR / 100)*100;

        // Non-lenient mode makes impossible values such as 31-02 fail with
        // IllegalArgumentException when getTime computes the date, instead of rolling over.
        m_cal.setLenient(false);
        m_cal.set(yy,mm,dd,0,0,0);
        m_cal.set(Calendar.MILLISECOND, 0);

        Logger.print(m_cal.getTime()+" "+m_cal.getTimeZone(),Logger.DEBUG);
        return m_cal.getTime();
      } catch(IllegalArgumentException iaex) { /* not a date */ }
    }
    throw new NumberFormatException("Not a valid date");
  }

  /**
   * return date in Iso format, optionally including time
   * @param d
   * @param includeTime add time to result
   * @return ISO date yyyy-mm-dd
   */
  public final static String isoFromDate(Date d, boolean includeTime) {
    ((SimpleDateFormat)m_sdf.get()).applyPattern((includeTime ? ISO_COMPLETE : ISO_DATE));
    return ((SimpleDateFormat)m_sdf.get()).format(d);
  }

  public final static String isoFromDate(Date d) {
    return isoFromDate(d,false);
  }

  public final static Date isoToDate(String s) {
    if(s == null)
      return null;

    try {
      int idx = s.indexOf('T');
      // Time is only parsed when the two characters after 'T' are followed by ':', as in
      // "2024-01-02T10:..."; any other 'T' is parsed with the date-only pattern.
      boolean includeTime = (idx > 0 && s.charAt(idx+3) == ':');
      ((SimpleDateFormat)m_sdf.get()).applyPattern((includeTime ? ISO_COMPLETE : ISO_DATE));
      return ((SimpleDateFormat)m_sdf.get()).parse(s);
    }
    catch(ParseException pex) { throw new NumberFormatException("Not a valid date"); }
  }

  /**
   * Both dates are read in the default time zone through fresh calendars, so the shared calendar
   * is not touched.
   */
  public final static int betweenDate(Date d1, Date d2, int field, boolean round) {
    if(d1 == null || d2 == null)
      throw new IllegalArgumentException("Both dates need to be provided to calculate difference");

    Calendar c1 = Calendar.getInstance();
    Calendar c2 = Calendar.getInstance();

    c1.setTime(d1);
    c2.setTime(d2);

    return betweenDate(c1,c2,field,round);
  }

  public final static int betweenDate(Calendar c1, Calendar c2, int field, boolean round) {
    if(c1 == null || c2 == null)
      throw new IllegalArgumentException("Both calendars need to be provided to calculate difference");

    double result = 0;

    switch(field) {
      case Calendar.YEAR:
        result = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        if(round) {
          // With rounding, the year difference is corrected by the fraction of the year passed in
          // each date, each measured against its own year length.
          result += (double)( (c2.get(Calendar.DAY_OF_YEAR) * c1.getActualMaximum(Calendar.DAY_OF_YEAR))
                      - (c1.get(Calendar.DAY_OF_YEAR) * c2.getActualMaximum(Calendar.DAY_OF_YEAR)))
                    / ( c2.getActualMaximum(Calendar.DAY_OF_YEAR) * c1.getActualMaximum(Calendar.DAY_OF_YEAR));
        }
        break;
      case Calendar.MONTH:
        // Months are counted within the year and then corrected by twelve per year between the two
        // dates.
        result = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        result += getYearDiff(c1,c2,Calendar.MONTH);
        if(round) {
          result += (double)( (c2.get(Calendar.DAY_OF_MONTH) * c1.getActualMaximum(Calendar.DAY_OF_MONTH))
                      - (c1.get(Calendar.DAY_OF_MONTH) * c2.getActualMaximum(Calendar.DAY_OF_MONTH)))
                    / ( c2.getActualMaximum(Calendar.DAY_OF_MONTH) * c1.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        break;
      case Calendar.DAY_OF_MONTH:
      case Calendar.DAY_OF_YEAR:
        // Day-of-month is handled like day-of-year, so differences across month ends and years are
        // counted in days.
        result += c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        result += getYearDiff(c1,c2,Calendar.DAY_OF_YEAR);
        if(round) {
          result += (double)( (c2.get(Calendar.HOUR_OF_DAY) * c1.getActualMaximum(Calendar.HOUR_OF_DAY))
                      - (c1.get(Calendar.HOUR_OF_DAY) * c2.getActualMaximum(Calendar.HOUR_OF_DAY)))
                    / ( c2.getActualMaximum(Calendar.HOUR_OF_DAY) * c1.getActualMaximum(Calendar.HOUR_OF_DAY));
        }
        break;
      default:
        throw new IllegalArgumentException("Cannot determine difference for the supplied field");
    }
    // The fraction is rounded to the nearest whole unit; without rounding the result is a plain
    // field difference.
    return (int)Math.round(result);
  }

  private final static int getYearDiff(Calendar c1, Calendar c2, int field) {
    int result = 0;
    int start = c1.get(Calendar.YEAR);
    int end = c2.get(Calendar.YEAR);
    Calendar clone = (Calendar)c1.clone();

    // The earlier year is always the starting point; the span is negative when c1 is the later one.
    if(start > end) {
      start = end;
      end = c1.get(Calendar.YEAR);
      clone = (Calendar)c2.clone();
    }

    // Adds the length of each year in the span, e.g. 365 then 366, or 12 months, counted per year
    // via the cloned calendar.
    for(int i=start; i<end; i++) {
      clone.set(Calendar.YEAR,i);
      result += clone.getActualMaximum(field) - clone.getActualMinimum(field) + 1;
    }

    return c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR) ? -result : result;
  }

  /**
   * returns the month number from the number or the name of the month.
   * @param str month number or name
   * @param locale locale for the month names
   * @return month number, -1 if not recognized
   */
  private static int getMonth(String str, Locale locale)
  {
    int mm = 0;
    // A numeric month is taken as 1-based; "13" gives 12 here and is only rejected later by the
    // non-lenient calendar.
    try { mm = Integer.parseInt(str)-1; }
    catch (NumberFormatException ex) {
      DateFormatSymbols symb = new DateFormatSymbols(locale);

      // Outside French, names longer than three letters are matched as full names; in French, only
      // names ending with '.' count as short names.
      if ( (str.length() > 3 && !"fr".equals(locale.getLanguage()))
        || ("fr".equals(locale.getLanguage()) && !str.endsWith(".")) )
      {
        String[] months = symb.getMonths();
        for( int i=0; i<months.length; i++ ) {
          if(str.equalsIgnoreCase(months[i]))
            return i;
        }
      }
      else {
        // use short month name
        String[] months = symb.getShortMonths();
        for( int i=0; i<months.length; i++ ) {
          if(str.equalsIgnoreCase(months[i]))
            return i;
        }
      }
      mm = -1; // indicate error
    }
    return mm;
  }
}
