/*
 * Static text utilities for capitalizing after a delimiter, removing a character, finding or
 * keeping only letters and digits, wrapping long lines at punctuation, left and right padding,
 * locating a matching quote or bracket, and null-or-empty checks.
 */
package org.wellevia.util;

public final class StringHelper {
	/**
	 * The same index pairs an opener with its closer; quotes close themselves, so they are matched
	 * without nesting.
	 */
	private static final char[]	LEFTQUOTE	= new char[] { '\'', '"', '{', '[', '(' };
	private static final char[]	RIGHTQUOTE	= new char[] { '\'', '"', '}', ']', ')' };

	protected StringHelper () {
	}

	public static String initCaps (String source, char delimiter) {
		if (source == null)
			return (null);

		char[] buf = source.toCharArray ();
		for (int i = 0; i < buf.length; i++) {
			// Capitalizes the first character and any character right after the delimiter, so ab
			// cd with a space gives Ab Cd.
			if (i == 0 || buf[i - 1] == delimiter)
				buf[i] = Character.toUpperCase (buf[i]);
		}
		return (String.valueOf (buf));
	}

	public static String stripper (String source, char stripchar) {
		if (source == null)
			return (null);

		StringBuffer buffer = new StringBuffer ();
		// Trims before removing, so surrounding whitespace goes even when another character is
		// stripped.
		String buf = source.trim ();
		for (int i = 0; i < buf.length (); i++) {
			if (buf.charAt (i) != stripchar)
				buffer.append (buf.charAt (i));
		}

		return (buffer.toString ());
	}

	public static int getNonBaseCharacter (String text) {
		return (getNonBaseCharacter (text, 0));
	}

	public static int getNonBaseCharacter (String text, int pos) {
		// Returns the text length when nothing from pos onward falls outside Unicode letters and
		// digits; ab-c gives 2.
		int result = text.length ();

		for (int i = pos; i < text.length (); i++) {
			if (!Character.isLetterOrDigit (text.charAt (i))) {
				result = i;
				break;
			}
		}
		return (result);
	}

	public static String baseOnly (String text) {
		if (text == null)
			return (null);

		StringBuffer buffer = new StringBuffer ();
		text = text.toUpperCase ();
		for (int i = 0; i < text.length (); i++) {
			// Unlike getNonBaseCharacter, only ASCII A to Z and 0 to 9 count, after uppercasing,
			// so a1-b gives A1B.
			if (text.charAt (i) >= 'A' & text.charAt (i) <= 'Z' ||
				text.charAt (i) >= '0' & text.charAt (i) <= '9')
				buffer.append (text.charAt (i));
		}

		return (buffer.toString ());
	}

	public static final String breakLine (String strTocheck, int maxchars) {
		if (strTocheck == null)
			return (null);

		StringBuffer input = new StringBuffer (strTocheck);
		int startPos = 0;
		String separator = System.getProperty ("line.separator");
		// Counts how many characters of the platform line separator have matched, so a
		// multi-character separator restarts the line only once complete.
		int separatorPos = 0;
		for (int i = 0; i < input.length (); i++) {
			if (input.charAt (i) == separator.charAt (separatorPos)) {
				if (separatorPos == separator.length () - 1) {
					separatorPos = 0;
					startPos = i;
				} else
					separatorPos++;
			} else if (i - startPos > maxchars) {
				for (int white = 0; white < i - startPos; white++) {
					switch (input.charAt (i - white)) {
						case ' ' :
						case ',' :
						case '.' :
						case ':' :
						case ';' :
						case '!' :
						case '?' :
							// Break line here
							input.insert (i - white + 1, separator);
							startPos = i - white + 1;
							break;
					}
				}
			}
		}

		return (input.toString ());
	}

	public static String leftPad (String text, String strfil, int length) {
		if (text == null)
			text = new String ();

		if (strfil == null)
			throw new NullPointerException ("filler cannot be null");

		// Text that is too long keeps its rightmost length characters, so 12345 at length 3 gives
		// 345; null text counts as empty.
		if (text.length () >= length)
			return (text.substring (text.length () - length));

		StringBuffer newtext = new StringBuffer (length);

		// Fillers are added whole, then cut back so that a multi-character filler does not
		// overshoot the requested length.
		for (int i = 0; i < length - text.length (); i += strfil.length ())
			newtext.insert (i, strfil);
		// Example: x padded with ab to 4 builds abab, cuts it to aba and gives abax.
		newtext.setLength (length - text.length ());
		newtext.append (text);

		return (newtext.toString ());
	}

	public static String rightPad (String text, String strfil, int length) {
		if (text == null)
			text = new String ();

		if (strfil == null)
			throw new NullPointerException ("filler cannot be null");

		// Text that is too long keeps its leftmost characters; otherwise x padded with ab to 4
		// becomes xababab, cut to xaba.
		if (text.length () >= length)
			return (text.substring (0, length));

		StringBuffer newtext = new StringBuffer (length);
		newtext.append (text);
		// Appends one filler per missing character, then cuts back to the length.
		for (int i = 0; i < length - text.length (); i++)
			newtext.append (strfil);
		newtext.setLength (length);

		return (newtext.toString ());
	}

	public static int matchBracket (char c, String text) {
		int pos = text.indexOf (c);
		if (pos == -1)
			return (-1);

		return (matchBracket (pos, text));
	}

	public static int matchBracket (int pos, String text) {
		char c1 = 0, c2 = 0;
		int result = -1;

		if (pos == -1)
			return (pos);

		for (int i = 0; i < LEFTQUOTE.length; i++) {
			if (text.charAt (pos) == LEFTQUOTE[i]) {
				c1 = LEFTQUOTE[i];
				c2 = RIGHTQUOTE[i];
				break;
			}
		}
		// A position not on an opener returns -1; for brackets nest counts inner openers, so in
		// (a(b)c) from 0 the result is 6.
		if (c1 != 0 && c2 != 0) {
			int nest = 0;
			for (int i = pos + 1; i < text.length (); i++) {
				if (text.charAt (i) == c1) {
					if (c1 == c2) {
						result = i;
						break;
					} else
						nest++;
				}
				if (text.charAt (i) == c2) {
					if (nest == 0) {
						result = i;
						break;
					} else
						nest--;
				}
			}
		}
		return (result);
	}

	public static boolean isQuoteCharacter (char c) {
		if (c == '\'' || c == '\"')
			return (true);
		else
			return (false);
	}

	/**
	 * Check for null or empty string
	 * @param text String member to be checked
	 */
	public static boolean isEmpty (String text) {
		if (text == null || text.length () == 0)
			return (true);
		else
			return (false);
	}
}
