/*
 * Builds a Locale from text such as en, en_us or default, returning null for null input or any
 * code missing from the platform's ISO language and country lists.
 */
package org.wellevia.util;

import java.util.Locale;

public class LocaleHelper {
	public static final Locale getLocale (String localeString) {
		if (localeString != null) {
			if (localeString.equalsIgnoreCase ("default")) {
				return (new Locale ("", ""));
			}
			int index = localeString.indexOf ("_");
			if (index != -1) {
				// Case is normalized before lookup because inList compares with case-sensitive
				// equals; only the first underscore splits, so a variant suffix makes the country
				// check fail.
				String language = localeString.substring (0, index).toLowerCase ();
				String country = localeString.substring (index + 1).toUpperCase ();
				if (isLanguage (language) && isCountry (country))
					return (new Locale (language, country));
			} else {
				String language = localeString.toLowerCase ();
				if (isLanguage (language))
					return (new Locale (language, ""));
			}
		}

		return (null);
	}

	public static final boolean isLanguage (String language) {
		return (inList (language, Locale.getISOLanguages ()));
	}
	
	public static final boolean isCountry (String country) {
		return (inList (country, Locale.getISOCountries ()));
	}
	
	private static final boolean inList (Object element, Object[] list) {
		if (element == null || list == null)
			return (false);

		for (int i = 0; i < list.length; i++) {
			if (element.equals (list[i]))
				return (true);
		}

		return (false);
	}

}
