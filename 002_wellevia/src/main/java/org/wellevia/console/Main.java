package org.wellevia.console;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for Console application. Will set up the command-line
 * arguments and make them available for the subclasses.<br><br>
 *
 * This class makes no provision to access the arguments other than by name.
 *
 */
public class Main
{
    private ArgumentMap m_argumentMap;
    /**
     * Null until makeArgumentList or setArgument creates it.
     */
    private Map m_argumentList;

    /**
     * Retrieves the argument map
     * @return argument map
     */
    protected ArgumentMap getArgumentMap()
    {
        return m_argumentMap;
    }

    /**
     * Sets the argument map
     * @param argumentMap argument map
     * @see #makeArgumentList(String[])
     */
    protected void setArgumentMap(ArgumentMap argumentMap)
    {
        m_argumentMap = argumentMap;
    }

    /**
     * Retrieves an argument if it was set
     * @param name name of the argument
     * @return value of the argument, null if undefined
     */
    public String getArgument(String name)
    {
        // Throws instead of returning null, so "never parsed" is told apart from "argument
        // absent".
        if(m_argumentList == null)
            throw new NullPointerException("There are no arguments set");
        return (String)m_argumentList.get(name);
    }

    /**
     * Sets the value of an argument, creating the argument list if needed.
     * @param name name of the argument
     * @param value value of the argument
     */
    public void setArgument(String name, String value )
    {
        if(m_argumentList == null)
            m_argumentList = new HashMap();

        m_argumentList.put(name, value);
    }

    /**
     * Will populate the argument list with each argument by sequentially
     * naming each, from 0;n. If an argument map has been defined for this
     * context, it will be used for processing.
     * @param args arguments to be added to the list
     */
    public void makeArgumentList(String[] args)
    {
        // A null array leaves any earlier list untouched.
        if(args == null)
            return;

        // Replaced on every call, so values added earlier with setArgument are lost.
        m_argumentList = new HashMap();
        if(m_argumentMap == null)
        {
            // Keys are positions: {"a","b"} gives "0" for "a" and "1" for "b".
            for(int i = 0; i < args.length; i++)
                m_argumentList.put(String.valueOf(i), args[i]);
        }
        else // use the argument map
        {
            try
            {
                m_argumentList = m_argumentMap.getList(args);
            }
            catch(ArgumentException ex)
            {
                // If an override returns instead of exiting, the list stays empty.
                handleException( ex );
            }
        }
    }

    /**
     * This method will catch and handle exceptions when using command-line
     * arguments. Default is to dump the error on {@link System#err} and exit
     * with code 1.
     * @param ex exception thrown while processing arguments
     */
    protected void handleException( ArgumentException ex)
    {
        System.err.println(ex.getArgument() + ": " + ex.getMessage());
        System.exit(1);
    }
}
