package org.wellevia.console;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that represents a standard entry point of a running JVM. It holds control of system arguments
 * and presents them in simplified forms. For more functionality, use the ArgumentMap class.
 * 
 */
public class Main
{
	/** holds the aligned arguments in form of strings */
	private Map m_argumentList;
	private ArgumentMap m_argumentMap;

	/**
	 * Gets the argument map.
	 * 
	 */
	protected ArgumentMap getArgumentMap()
	{
		return m_argumentMap;
	}

	/**
	 * Sets the argument map.
	 * 
	 */
	protected void setArgumentMap(ArgumentMap a_argumentMap)
	{
		m_argumentMap = a_argumentMap;
	}

	/**
	 * Gets the value of a given argument.
	 * 
	 * @param a_name the name of the argument.
	 * @return the value.
	 * @throws NullPointerException if no argument list has been made.
	 */
	public String getArgument(String a_name)
	{
		if(m_argumentList == null)
			throw new NullPointerException("There are no arguments set");
		
		return (String)m_argumentList.get(a_name);
	}

	/**
	 * Sets the value of a given argument.
	 * 
	 * @param a_name the name of the argument.
	 * @param a_value the value of the argument.
	 */
	public void setArgument(String a_name, String a_value)
	{
		// Created lazily so a value can be set before makeArgumentList runs; makeArgumentList
		// later replaces the whole map.
		if (m_argumentList == null) m_argumentList = new HashMap();
		m_argumentList.put(a_name, a_value);
	}

	/**
	 * Builds the argument list from the system arguments. Without an argument map the
	 * arguments are stored under their positions.
	 * 
	 * @param a_list the system argument list.
	 */
	public void makeArgumentList(String[] a_list)
	{
		// A null array leaves any earlier list in place; getArgument still throws if none was ever
		// set.
		if (a_list == null) return;
		
		m_argumentList = new HashMap();
		
		// check if there is an active Argument Map
		if (m_argumentMap == null)
		{
			for (int thisArgument = 0; thisArgument < a_list.length; ++thisArgument)
			{
				// Without a map, keys are positions as strings, e.g. the first argument is under
				// "0".
				m_argumentList.put(String.valueOf(thisArgument), a_list[thisArgument]);
			}
		}
		else
		{
			try
			{
				// The map made above is replaced by the parsed one; on failure it stays empty.
				m_argumentList = m_argumentMap.getList(a_list);
			}
			catch (ArgumentException caught)
			{
				// The default handler exits the JVM; a subclass that overrides it and returns
				// leaves the list empty.
				handleException(caught);
			}
		}
	}

	/**
	 * Handles an exception during the argument list process. System.err will display the
	 * problem and the application will exit with a return code of one.
	 * 
	 * @param a_exception the exception to be dealt with.
	 */
	protected void handleException(ArgumentException a_exception)
	{
		// getArgument can be null for exceptions built with the message-only constructor, printing
		// "null: ...".
		System.err.println(new StringBuffer().append(a_exception.getArgument()).append(": ").append(a_exception.getMessage()).toString());
		System.exit(1);
	}
}
