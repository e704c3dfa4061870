/*
 * Checked exception for argument parsing failures, carrying a message and, optionally, the
 * argument text that caused it.
 */
package org.wellevia.console;

public class ArgumentException extends Exception
{
	public static final String NOT_RECOGNIZED = "Not recognized as an argument";
	public static final String MISSING_ARGUMENT = "A required argument is missing";
	
	private String m_arg;
	
	public ArgumentException(String a_message)
	{
		super(a_message);
	}
	
	public ArgumentException(String a_argument, String a_message)
	{
		super(a_message);
		m_arg = a_argument;
	}
	
	/**
	 * Null after the message-only constructor, so Main's error line then begins with "null".
	 */
	public String getArgument() { return m_arg; }
}
