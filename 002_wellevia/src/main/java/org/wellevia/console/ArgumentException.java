/*
 * Exception for a bad command line; the constants are the two messages raised while reading
 * arguments.
 */
package org.wellevia.console;

public class ArgumentException extends Exception
{
    public static final String NOT_RECOGNIZED = "Not recognized as an argument";
    public static final String MISSING_ARGUMENT = "A required argument is missing";

    /**
     * Null when built with the message-only constructor.
     */
    private String m_arg;

    public ArgumentException(String message)
    {
        super( message );
    }

    public ArgumentException(String arg, String message)
    {
        super( message );
        m_arg = arg;
    }

    public String getArgument()
    {
        return m_arg;
    }
}
