package org.wellevia.collection;

import java.util.Map;

/**
 * Equality is by key only, and a String equal to the key also matches; hashCode is taken from the
 * key to agree.
 */
public class MapEntry implements Map.Entry
{
	private Object m_key, m_value;

	public MapEntry() {}

	public MapEntry(Object key) { m_key = key; }

	public MapEntry(Object key, Object value) { m_key = key; m_value = value; }

	public Object getKey() { return m_key; }

	public Object getValue() { return m_value; }

	public Object setValue(Object value)
	{
		Object oldValue = m_value;
		m_value = value;

		return oldValue;
	}

	public Object setKey(Object key)
	{
		Object oldKey = m_key;
		m_key = key;
		
		return oldKey;
	}

	public boolean equals(Object o)
	{
		// The other entry's key is dereferenced, so a null key there throws NullPointerException.
		if (o instanceof MapEntry && ((MapEntry) o).getKey().equals(m_key)) return true;
		if (o instanceof String && o.equals(m_key)) return true;
		else return false;
	}

	public int hashCode() { return m_key == null ? 0 : m_key.hashCode(); }
}
