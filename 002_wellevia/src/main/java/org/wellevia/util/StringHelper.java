package org.wellevia.util;

/**
 * The Class StringHelper.
 */
public final class StringHelper {

	/** The LEFTQUOTE. */
	private final static char[] LEFTQUOTE =  { '\'','"','{','[','(' };
	
	/** The RIGHTQUOTE. */
	private final static char[] RIGHTQUOTE = { '\'','"','}',']',')' };

	/**
	 * Instantiates a new string helper.
	 */
	protected StringHelper(){}



	/**
	 *
	 * <p>
	 * Fast handler for changing a letter in a string to upper case if it is the
	 * first character or the previous character was the delimiter.
	 *
	 * @param str string to process
	 * @param c single character delimiter
	 * @return the processed string
	 */
	public static String initCaps(String str, char c) {
		if (str == null)
			return null;

		char[] chr = str.toCharArray();
		for (int i = 0; i < chr.length; i++) {
			// The first character and every character right after the delimiter are upper-cased;
			// the rest stay unchanged.
			if (i == 0 || chr[i-1] == c) {
				chr[i] = Character.toUpperCase(chr[i]);
			}
		}

		return String.valueOf(chr);
	}

	/**
	 *
	 * <p>
	 * this routine will trim the string 'str' and remove all character 'c' from it.
	 *
	 * @param str the base string that needs to be stripped
	 * @param c the character to strip
	 * @return the stripped string
	 */
	public static String stripper(String str, char c) {
		if(str == null)
			return null;

		StringBuffer stb = new StringBuffer();

		str = str.trim();
		for(int i=0 ; i<str.length(); i++) {
			if(str.charAt(i) != c)
				stb.append(str.charAt(i));
		}

		return stb.toString();
	}
	
	/**
	 * Gets the non base character.
	 *
	 * @param value the value to be checked
	 * @return the position in the string where non-base value was found
	 */
	public static int getNonBaseCharacter(String value) {
		return  getNonBaseCharacter(value,0);
	}
	
	/**
	 * Gets the non base character.
	 *
	 * @param value the value to be checked
	 * @param start the start position
	 * @return the position in the string where non-base value was found
	 */
	public static int getNonBaseCharacter(String value, int start) {
		// Returns the string length when every character from start on is a letter or digit.
		int idx = value.length();
		for(int i=start; i<value.length(); i++) {
			if(!Character.isLetterOrDigit(value.charAt(i))) {
				idx = i;
				break;
			}
		}
		return idx;
	}


	/**
	 *
	 * <p>
	 * retrieves only the 0-9 A-Z characters from a string at uppercase
	 *
	 * @param str the base string
	 * @return the filtered string
	 */
	public static String baseOnly(String str) {
		if(str == null)
			return null;

		StringBuffer stb = new StringBuffer();

		str = str.toUpperCase();
		for(int i=0 ; i<str.length(); i++) {
			if(str.charAt(i) >= 'A' & str.charAt(i) <= 'Z')
				stb.append(str.charAt(i));
			else if(str.charAt(i) >= '0' & str.charAt(i) <= '9')
					stb.append(str.charAt(i));
		}

		return stb.toString();
	}

	/**
	 * <p>
	 * insert linebreaks into lines of text so no line will be longer then
	 * 'maxLen' characters.
	 *
	 * @param str a string possibly containing multiple linebeaks
	 * @param maxLen the max line length
	 * @return the string
	 */
	public final static String breakLine(String  str, int maxLen) {
		if(str == null)
			return null;
    
		StringBuffer stb = new StringBuffer(str);
		int last = 0;
		String linebreak = System.getProperty("line.separator");
		int lbc=0;
		for(int i=0; i<stb.length(); i++) {
			char ch = stb.charAt(i);
			// A line separator is recognised character by character, so multi-character separators
			// such as CR LF are only matched in order.
			if(ch == linebreak.charAt(lbc)) {
				if(lbc == linebreak.length()-1) {
					lbc = 0;
					last = i;
				}
				else {
					lbc++;
				}
			} else {
				// Once a line passes maxLen, a break is inserted after each space or punctuation
				// mark in the current run, scanning backwards.
				if((i - last) > maxLen) {
					for(int j=0; j<i-last; j++)
						switch(stb.charAt(i-j)) {
							case ' ': case '.': case '?': case '!': case ',': case ':': case ';':
								stb.insert(i-j+1,linebreak);
								last = i-j+1;
								break;
						}
				}
			}
		}
		
		return stb.toString();
	}

	/**
	 * <p>
	 * will left pad the supplied string with fillers
	 *
	 * @param str the string to pad
	 * @param filler the filling set of characters
	 * @param len how long the final string needs to be
	 * @return the padded string
	 */
	public static String leftPad(String str, String filler, int len) {
		if(str == null)
			str = new String();
			
		if(filler == null)
			throw new NullPointerException("filler cannot be null");

		// A string that is too long is cut from the left, keeping its last len characters.
		if(str.length() >= len)
			return str.substring(str.length()-len);
		
			StringBuffer stb = new StringBuffer(len);
		// The filler is inserted whole each time, then cut back so that a multi-character filler
		// does not make the result longer than len.
		for(int i=0; i<len-str.length(); i+=filler.length())
			stb.insert(i,filler);
		stb.setLength(len-str.length());
		stb.append(str);
		
		return stb.toString();
	}

	/**
	 * <p>
	 * will right pad the supplied string with fillers
	 *
	 * @param str the string to pad
	 * @param filler the filling set of characters
	 * @param len how long the final string needs to be
	 * @return the padded string
	 */
	public static String rightPad(String str, String filler, int len) {
		if(str == null)
			str = new String();

		if(filler == null)
			throw new NullPointerException("filler cannot be null");

		// A string that is too long keeps its first len characters.
		if(str.length() >= len)
			return str.substring(0,len);

		StringBuffer stb = new StringBuffer(len);
		stb.append(str);
		// One filler is appended per missing character, then the result is cut back to len.
		for(int i=0; i<len-str.length(); i++)
			stb.append(filler);
		stb.setLength(len);

		return stb.toString();
	}

	/**
	 * match a bracket.
	 *
	 * @param left the left bracket
	 * @param line the line
	 * @return the matching bracket (same kind)
	 */
	public static int matchBracket(char left, String line) {
		int idx = line.indexOf(left);
		if(idx == -1)
			return -1;

		return matchBracket(idx,line);
	}

	/**
	 * match bracket.
	 *
	 * @param pos the position
	 * @param line the line
	 * @return the int
	 */
	public static int matchBracket(int pos, String line) {
		char begin = 0; char end = 0;
		int out = -1;

		if(pos == -1)
			return pos;

		for(int i=0; i<StringHelper.LEFTQUOTE.length; i++) {
			if(line.charAt(pos) == StringHelper.LEFTQUOTE[i]) {
				begin = StringHelper.LEFTQUOTE[i];
				end = StringHelper.RIGHTQUOTE[i];
				break;
			}
		}
		// Returns -1 when the character at pos is not a known opening quote or bracket.
		if(begin == 0 || end == 0) return -1;

		int cnt = 0;
		for(int i=pos+1; i<line.length(); i++) {
			if(line.charAt(i) == begin) {
				// Quotes open and close with the same character, so the next occurrence closes
				// them and nesting is not counted.
				if(begin == end) {
					out = i;
					break;
				}
				cnt++;
			}
			// For brackets, nested pairs are counted and only the closing bracket at depth zero is
			// returned; -1 if none is found.
			if(line.charAt(i) == end) {
				if(cnt == 0) {
					out = i;
					break;
				}
				cnt--;
			}
		}

		return out;
	}

	/**
	 * checks for single and double quote.
	 *
	 * @param c the character to check
	 * @return true if quote character, otherwise false
	 */
	public static boolean isQuoteCharacter(char c) {
		if(c == '\'' || c == '"') return true;
		return false;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
