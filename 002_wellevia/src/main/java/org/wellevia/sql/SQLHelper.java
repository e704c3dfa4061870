package org.wellevia.sql;

/**
 * Class that offers some SQL helper methods.
 */
public final class SQLHelper {	

    /**
     * Encode string for use with SQL.
     */
    public static final String encode(String s) {
        // Doubles every single quote, so it's becomes it''s. Double quotes and all other
        // characters pass through unchanged.
        if (s == null) {
            return null;
        }
        StringBuffer ret = new StringBuffer(s.length());
        // find instances of a single quote
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\'') {
                ret.append("'");
            }
            ret.append(s.charAt(i));
        }
        return ret.toString();
    }

    /**
     * Strip quotes (either single or double) at begin/ending of string and trim 
     * leading and trailing whitespace.
     * 
     * @param s String to strip
     * @return stripped string
     */
    public static final String stripQuotes(String s) {
        // The length test comes before trimming, so a one-character string is returned untrimmed.
        // Only one matching pair is removed: "''x''" becomes "'x'", and 'x" keeps both quotes.
        if (s == null || s.length() < 2) {
            return s;
        }
        s = s.trim();
        if (s.length() >= 2 && ((s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') || (s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"'))) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Shorten an identifier to a specific length. uses a number of smart methods
     * to shorten a string (e.g. remove vowels, remove underline)
     *  
     * @param s Identifier
     * @param length length to shorten to
     * @return shortened Identifier
     */
    public static final String limitIdentifier(String s, int length) {
    	// Scanning from the end, vowels are dropped until enough characters are gone. A vowel is
    	// kept when it is the last character or stands just before '-' or '_'. Vowels match
    	// case-insensitively, but the output keeps the original case. Example: ("CUSTOMER_NAME",
    	// 10) gives "CUSTMR_NME".
    	if (s!=null && s.length() > length) {
			
			StringBuffer sb = new StringBuffer(length);
			char[] c = s.toUpperCase().toCharArray();
			int cnt = s.length() - length;
			boolean open = false;
			for (int i = c.length - 1; i >= 0; i--) {
				// skip vowels
				if (open && (c[i] == 'E' || c[i] == 'A' || c[i] == 'I' || c[i] == 'U' || c[i] == 'O')) {
					cnt--;
					open = true;
					// dash and underscore
				} else if (c[i] == '-' || c[i] == '_') {
					open = false;
					sb.insert(0, s.charAt(i));
					// default
				} else {
					sb.insert(0, s.charAt(i));
					open = true;
				}
				if (cnt == 0 || i == 0) {
					cnt = i;
					break;
				}
			}
			// Everything left of where the scan stopped is kept unchanged.
			sb.insert(0, s.substring(0, cnt));

			// If dropping vowels was not enough, underscores are removed from the right. When none
			// are left and the name is still too long, it fails.
			if (sb.length() > length) {
				int idx = sb.lastIndexOf("_");
				int dif = sb.length() - length;
				for (int i = 0; i < dif && idx > -1; i++) {
					sb.delete(idx, idx + 1);
					idx = sb.lastIndexOf("_");
				}
				if (sb.length() > length) {
					throw new RuntimeException("Cannot reasonably shorten name:" + s);
				}
			}
			return sb.toString();
		} else {
		    return s;
		}	
    }   
}
