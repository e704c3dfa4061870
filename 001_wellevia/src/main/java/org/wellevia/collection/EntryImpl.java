package org.wellevia.collection;

import java.io.Serializable;

/**
 * Entries compare equal by key alone, and also equal a plain String holding the same key; hashCode
 * is taken from the key, so hashed lookups follow this equality.
 */
public class EntryImpl implements Serializable
{
	private String m_key, m_value;

	public EntryImpl() {}

	public EntryImpl(String key, String value)
	{
		m_key = key;
		m_value = value;
	}

	public String getKey() { return m_key; }
	public String getValue() { return m_value; }
	public String toString() { return m_value; }
	public boolean equals(Object o)
	{
		// Calls getKey().equals, so comparing against an entry whose key is null throws
		// NullPointerException.
		if (o instanceof EntryImpl && ((EntryImpl) o).getKey().equals(m_key)) return true;
		if (o instanceof String && o.equals(m_key)) return true;
		else return false;
	}
	public int hashCode() { return m_key == null ? 0 : m_key.hashCode(); }
	public void setKey(String key) { m_key = key; }
	public void setValue(String value) { m_value = value; }

	public String paramString()
	{
		return new StringBuffer().append(m_key).append(": ").append(m_value).toString();
	}

}
