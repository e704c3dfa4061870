package org.wellevia.collection;

import java.util.Map;

/**
 * Basic Implementation of a {@link Map.Entry}. <code>equals</code> test will
 * be performed against the key.
 */
public class MapEntry implements Map.Entry
{
    private Object m_key;
    private Object m_value;

    /** Class constructor */
    public MapEntry()
    {
    }

    /**
     * Class constructor
     * @param key entry key
     */
    public MapEntry( Object key )
    {
        m_key = key;
    }
    /**
     * Class constructor
     * @param key key
     * @param value value
     */
    public MapEntry( Object key, Object value )
    {
        m_key = key;
        m_value = value;
    }

    public Object getKey()
    {
        return m_key;
    }

    public Object getValue()
    {
        return m_value;
    }

    /**
     * Will replace the current value for this entry
     * @param value new value
     * @return previous value
     */
    public Object setValue( Object value )
    {
        Object old = m_value;
        m_value = value;
        return old;
    }

    /**
     * Will replace the current key for this entry
     * @param key new value
     * @return previous key
     */
    public Object setKey( Object key )
    {
        // Changing the key of an entry already held in a SortedMap changes which lookups find it.
        Object old = m_key;
        m_key = key;
        return old;
    }

    /**
     * Will test the object against its key: another entry matches on its key,
     * a String matches directly against the key.
     */
    public boolean equals( Object obj )
    {
        // Only keys are compared, so a probe built with any value finds the stored entry;
        // SortedMap.put and remove rely on this. A null argument fails both instanceof tests and
        // gives false.
        if( obj instanceof MapEntry && (((MapEntry)obj).getKey() != null) && ((MapEntry)obj).getKey().equals( m_key ) )
            return true;
        else if( obj instanceof String && obj.equals( m_key) )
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
}
