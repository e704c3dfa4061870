/*
 * Turns free text such as a column label into Java names: a camelCase variable, a capitalized type
 * name, an m_ prefixed member and a singular type name.
 */
package org.wellevia.util;

public final class JavaHelper {
	private JavaHelper () {
	}

	public static String objectName (String source) {
		StringBuffer buffer = new StringBuffer (variableName (source));
		// An empty converted name stays empty.
		if (buffer.length () > 0)
			buffer.setCharAt (0, Character.toUpperCase (buffer.charAt (0)));
		return (buffer.toString ());
	}

	public static String singleName (String source) {
		String result = objectName (source);
		// Handles only a final s, so Categories becomes Category and Orders becomes Order.
		if (result.endsWith ("s")) {
			if (result.endsWith ("ies"))
				result = result.substring (0, result.length () - 3) + "y";
			else
				result = result.substring (0, result.length () - 1);
		}
		return (result);
	}

	public static String memberName (String source) {
		// Prefixes the camelCase name, so order id becomes m_orderId.
		return ("m_" + variableName (source));
	}

	public static String variableName (String source) {
		if (source == null)
			throw new NullPointerException ("java name cannot be 'null'");

		StringBuffer buffer = new StringBuffer ();
		String sourcebuffer = source.trim ();
		for (int i = 0; i < sourcebuffer.length (); i++) {
			char currentChar = sourcebuffer.charAt (i);
			switch (currentChar) {
				case ' ' :
				case '-' :
				case '_' :
					// The separator is dropped and the next character capitalised, so "order_id"
					// gives "orderId"; a trailing separator, or one followed by another, adds
					// nothing.
					if (i + 1 < sourcebuffer.length () && " -_".indexOf (sourcebuffer.charAt (i + 1)) == -1)
						buffer.append (Character.toUpperCase (sourcebuffer.charAt (++i)));
					break;
				// '#' is dropped and every other character not after a separator is lowercased, so
				// Order ID# becomes orderId.
				case '#' :
					break;
				default :
					buffer.append (Character.toLowerCase (currentChar));
					break;
			}
		}

		return (buffer.toString ());
	}

}
