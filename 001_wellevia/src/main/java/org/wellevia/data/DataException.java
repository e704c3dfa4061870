package org.wellevia.data;

/**
 * Failure of a data access; the code tells which action failed.
 */
public class DataException
	extends Exception
{
	/**
	 * Each code is the index of its text in MESSAGES, so a code and its message must stay at the
	 * same position.
	 */
	public static final int RETRIEVE_FAILED = 1;
	public static final int UPDATE_FAILED = 3;
	public static final int DELETE_FAILED = 4;
	public static final int RECORD_CHANGED = 5;
	public static final int NO_PRIMARY_KEY = 6;

	/**
	 * Messages by code; code 2 is a failed insert.
	 */
	private static final String[] MESSAGES = { "Data access failed", "Retrieve failed", "Insert failed",
		"Update failed", "Delete failed", "Record was changed since it was read", "Primary key is not set" };

	/**
	 * Constructor
	 * @param code code of the failed action
	 */
	public DataException(int code)
	{
		super(getText(code));
	}

	/**
	 * Constructor
	 * @param code code of the failed action
	 * @param cause the cause of the failure
	 */
	public DataException(int code, Throwable cause)
	{
		super(getText(code), cause);
	}

	/**
	 * Constructor
	 * @param message description of the failure
	 */
	public DataException(String message)
	{
		super(message);
	}

	/**
	 * Unknown codes get the general message.
	 */
	private static String getText(int code)
	{
		// Zero, negative or too large codes use index 0, so code 7 gives "Data access failed"
		// instead of throwing.
		return MESSAGES[(code > 0 && code < MESSAGES.length) ? code : 0];
	}
}
