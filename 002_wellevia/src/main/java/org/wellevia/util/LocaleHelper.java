/*
 * Turns an abbreviation such as "en" or "en_gb" into a Locale, accepting it only when its
 * language, and any country, appear in the ISO code lists that Locale returns; "default" in any
 * case gives an empty locale.
 */
package org.wellevia.util;

import java.util.Locale;

public class LocaleHelper {
  /**
   * get the locale specified by its abbreviation
   * @param localeAbbr the abbreviated name
   * @return Locale object
   */
  public final static Locale getLocale(String localeAbbr) {
    if(localeAbbr != null) {
      if(localeAbbr.equalsIgnoreCase("default")) return new Locale("","");

      // Splits at the first underscore: "en_gb" becomes language "en" and country "GB" after case
      // changes.
      int idx = localeAbbr.indexOf("_");
      if(idx != -1) {
        String lang = localeAbbr.substring(0,idx).toLowerCase();
        String cntry = localeAbbr.substring(idx+1).toUpperCase();

        if(isLanguage(lang) && isCountry(cntry)) return new Locale(lang,cntry);
      }
      else {
        String lang = localeAbbr.toLowerCase();
        if(isLanguage(lang)) return new Locale(lang,"");
      }
    }

    // Null input or an unrecognised code gives null.
    return null;
  }

  public final static boolean isLanguage(String isoLang) {
    return inList(isoLang,Locale.getISOLanguages());
  }

  public final static boolean isCountry(String isoCountry) {
    return inList(isoCountry,Locale.getISOCountries());
  }

  private static final boolean inList(Object item, Object[] list) {
    if(item != null && list != null) {
      for(int i=0; i<list.length; i++) {
        if(item.equals(list[i])) return true;
      }
    }

    return false;
  }
}
