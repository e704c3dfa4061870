/*
 * Renders a string or char as a Java literal in quotes. A char of zero counts as unset, so the
 * string form is used and a null string gives null.
 */
package org.wellevia.typewriter;

public class Literal {

	private String value;
	private char c;

	public Literal(String value) {
		this.value = value;
	}
	
	public Literal(char c) {
		this.c = c;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		if(c!=(char)0) {
			buffer.append("'").append(Character.valueOf(c)).append("'");
		} else {
			if(value==null) {
				return null;
			}
			buffer.append("\"").append(value).append("\"");
		}
		return buffer.toString();
	}
}
