package org.wellevia.collection;

import java.io.Serializable;

/**
 * Key/value pair of Strings. Objects tested under an equals condition are
 * compared by key: another entry matches on its key, and a String matches
 * directly against the key: <code>entry.equals(key)</code>.
 *
 */
public class EntryImpl implements Serializable
{

    /**
     * Equality depends on the key alone; the value never takes part.
     */
    private String m_key;
    private String m_value;

    /** Class constructor */
    public EntryImpl()
    {
    }

    /**
     * Class constructor
     * @param key entry key
     * @param value entry value
     */
    public EntryImpl(String key, String value)
    {
        m_key = key;
        m_value = value;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getValue()
    {
        return m_value;
    }

    /**
     * Gives only the value, so a list of entries shows values; paramString gives "key: value".
     */
    public String toString()
    {
        return m_value;
    }

    /**
     * Overrides the original method to account for comparisons to its key
     * @param obj Key
     * @return true if this entry or its key match the compared object
     */
    public boolean equals( Object obj )
    {
        // Matching is by key only; an entry with a null key matches neither another entry nor a
        // String.
        if( obj == null )
            return false;
        else if( obj instanceof EntryImpl && ((EntryImpl)obj).getKey() != null &&
                 ((EntryImpl)obj).getKey().equals(m_key) )
            return true;
        else if( obj instanceof String && obj.equals( m_key ) )
            return true;
        else
            return false;
    }

    /**
     * Taken from the key alone, as equals compares keys only.
     */
    public int hashCode()
    {
        return m_key == null ? 0 : m_key.hashCode();
    }

    public void setKey( String key )
    {
        m_key = key;
    }

    public void setValue( String value )
    {
        m_value = value;
    }

    public String paramString()
    {
        return m_key + ": " + m_value;
    }
}
