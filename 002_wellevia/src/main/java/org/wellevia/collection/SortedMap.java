package org.wellevia.collection;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements the {@link Map} interface by a list of entries. The key won't
 * be used for hashcode calculations but rather sequential iterations and
 * search.
 *<br><br>
 * Null keys and null values are not stored. The views returned by this map
 * are ordered according to the sort order.
 *
 * @see Map
 * @see Comparator
 * @see Serializable
 * @see Entry
 * @see java.util.Hashtable
 */
public class SortedMap implements Map, Comparator, Serializable
{
    /**
     * Entries are ordered by the string form of their key.
     */
    public static final int KEY = 0;
    /**
     * Entries are ordered by the string form of their value; entries with
     * equal values are ordered by their key.
     */
    public static final int VALUE = 1;
    /**
     * Entries are not sorted and keep the sequential order in which they
     * were added.
     */
    public static final int NO_SORT = -1;

    /**
     * Holds MapEntry objects in insertion order, at most one per key because put replaces a
     * matching entry in place; sorting is applied only when a view is built.
     */
    private ArrayList m_content = new ArrayList();
    private int m_sortOrder = KEY;

    // Lazily created views on this map
    private transient Collection m_values = null;
    /**
     * Transient, so the cached views are rebuilt after deserialization instead of being written
     * out.
     */
    private transient Set m_keys = null;

    /**
     * Class constructor
     * @param sortOrder how will the fields be ordered: KEY, VALUE or NO_SORT
     */
    public SortedMap( int sortOrder )
    {
        m_sortOrder = sortOrder;
    }
    /** Class constructor */
    public SortedMap()
    {
        // Overrides the field's KEY default.
        this(NO_SORT);
    }

    /**
     * Class constructor
     * @param map populate this Map with the values provided by map
     * @param sortOrder how will the fields be ordered: KEY, VALUE or NO_SORT
     */
    public SortedMap( Map map, int sortOrder )
    {
        this(sortOrder);
        // Goes through put, so null keys or values of the source map are dropped.
        putAll( map );
    }

    /**
     * Class constructor
     * @param map populate this Map with the values provided by map, uses NO_SORT
     */
    public SortedMap( Map map )
    {
        this(map, NO_SORT);
    }

    /**
     * Class constructor
     * @param ht properties are inserted by using the {@link #KEY} order
     * @see Hashtable
     */
    public SortedMap( Hashtable ht )
    {
        this(ht,KEY);
    }

    /**
     * Retrieves the current sort order
     * @return {@link #KEY}, {@link #VALUE} or {@link #NO_SORT}
     */
    public int getSortOrder()
    {
        return m_sortOrder;
    }

    /**
     * Sets the sort order used when ordering the elements of this map
     * @param sortOrder {@link #KEY}, {@link #VALUE} or {@link #NO_SORT}
     */
    public void setSortOrder( int sortOrder )
    {
        if( sortOrder != KEY && sortOrder != VALUE && sortOrder != NO_SORT )
            throw new IllegalArgumentException( "sortOrder must be either KEY|VALUE|NO_SORT" );
        else
            m_sortOrder = sortOrder;
    }

    /**
     * Compares two {@link Entry} objects by the string form of their key or
     * value, depending on the sort order.
     *
     * @return result
     *    <ul>
     *    <li>if the sort order is NO_SORT, returns 1</li>
     *    <li>if left is not an entry, returns 1</li>
     *    <li>if right is not an entry, returns -1</li>
     *    <li>otherwise the comparison of left and right</li>
     *    </ul>
     */
    public int compare( Object oLeft, Object oRight )
    {
        // With a constant 1 the TreeSet places each entry after all earlier ones, so entrySet
        // keeps list order and never drops an entry as a duplicate.
        if( m_sortOrder == NO_SORT )
            return 1;

        int result = -1;

        // Ordering uses string forms, not natural order: keys 9 and 10 sort as "10" before "9".
        if( (oLeft instanceof Entry) && (oRight instanceof Entry) )
        {
            String left, right;
            if( m_sortOrder == KEY )
            {
                left = ((Entry)oLeft).getKey().toString();
                right = ((Entry)oRight).getKey().toString();
            }
            else
            {
                left = ((Entry)oLeft).getValue().toString();
                right = ((Entry)oRight).getValue().toString();
                // Equal values fall back to the key; otherwise the TreeSet would treat two entries
                // with the same value as one and drop the second.
                if( left.compareTo( right ) == 0 )
                {
                    left = ((Entry)oLeft).getKey().toString();
                    right = ((Entry)oRight).getKey().toString();
                }
            }
            result = left.compareTo( right );
        }
        // A non-entry on the left always sorts after; when only the right is not an entry, result
        // keeps its initial -1.
        if( !(oLeft instanceof Entry) || oLeft == null )
            result = 1;

        return result;
    }

    /**
     * Forms a new TreeSet containing the entries of this map, ordered by
     * this map's sort order.
     *
     * @return set containing the elements of this map
     */
    public Set entrySet()
    {
        // Each call builds a new set, so changes to the returned set do not reach this map.
        TreeSet ts = new TreeSet( this );
        ts.addAll( m_content );

        return ts;
    }

    /**
     * Searches the list for the key and returns the value of the last
     * matching entry
     *
     * @param key of the mapping
     * @return value of the mapping or null if empty
     */
    public Object get( Object key )
    {
        Object result = null;

        if( key == null )
            return null;

        Iterator it = m_content.iterator();
        // Scans every entry; since put keeps one entry per key, at most one matches.
        while(it.hasNext())
        {
            MapEntry e = (MapEntry)it.next();
            if( key.equals( e.getKey() ) )
                result = e.getValue();
        }

        return result;
    }

    /**
     * Adds the mapping or replaces the value of an existing key. Null keys
     * or values are ignored.
     */
    public Object put( Object key, Object value )
    {
        // Ignored pairs return null, the same as adding a new key.
        if(value == null || key == null)
            return null;

        Object old = null;
        MapEntry se = new MapEntry( key, value );

        // indexOf calls the probe's equals, which compares keys only.
        int idx = m_content.indexOf( se );
        if( idx == -1 )
            m_content.add( se );
        else
        {
            // The entry keeps its position, which matters under NO_SORT.
            old = ((MapEntry)m_content.get( idx )).getValue();
            ((MapEntry)m_content.get( idx )).setValue( value );
        }

        return old;
    }

    public void putAll( Map m )
    {
        Iterator it = m.keySet().iterator();
        while(it.hasNext())
        {
            Object o = it.next();
            this.put( o, m.get( o ) );
        }
    }

    public Object remove( Object key )
    {
        // The value is filler; only the key is compared. A null key matches nothing and gives
        // null.
        MapEntry se = new MapEntry( key, key );
        Object value = null;

        int idx = m_content.indexOf( se );
        if( idx != -1 )
        {
            value = ((MapEntry)m_content.get( idx )).getValue();
            m_content.remove( se );
        }

        return value;
    }

    public void clear()
    {
        m_content.clear();
    }

    public boolean containsKey( Object key )
    {
        // Works because null values are never stored, so a non-null result means the key is
        // present.
        return get(key) != null;
    }

    public boolean containsValue( Object value )
    {
        if( value == null )
            return false;

        Iterator it = m_content.iterator();
        while(it.hasNext())
        {
            MapEntry e = (MapEntry)it.next();
            if( value.equals( e.getValue() ) )
                return true;
        }

        return false;
    }

    public boolean isEmpty()
    {
        return m_content.isEmpty();
    }

    public Set keySet()
    {
        // Created once and reused; each iterator reads the current content through entrySet.
        if(m_keys == null )
        {
            m_keys = new AbstractSet()
            {
                public Iterator iterator()
                {
                    return new Iterator()
                    {
                        // Walks a sorted copy taken when the iterator is created, so puts during
                        // iteration are not seen and raise no ConcurrentModificationException.
                        private Iterator i = entrySet().iterator();
                        // The entry last returned; remove takes it out of this map, not only out of
                        // the copy.
                        private Object last;

                        public boolean hasNext()
                        {
                            return i.hasNext();
                        }

                        public Object next()
                        {
                            last = i.next();
                            return ((Entry)last).getKey();
                        }

                        public void remove()
                        {
                            i.remove();
                            m_content.remove( last );
                        }
                    };
                }

                public int size()
                {
                    return SortedMap.this.size();
                }

                public boolean contains( Object k )
                {
                    return SortedMap.this.containsKey( k );
                }
            };
        }
        return m_keys;
    }

    public int size()
    {
        return m_content.size();
    }

    public Collection values()
    {
        if( m_values == null )
            m_values = new AbstractCollection()
            {
                public Iterator iterator()
                {
                    return new Iterator()
                    {
                        private Iterator i = entrySet().iterator();
                        private Object last;

                        public boolean hasNext()
                        {
                            return i.hasNext();
                        }

                        public Object next()
                        {
                            last = i.next();
                            return ((Entry)last).getValue();
                        }

                        public void remove()
                        {
                            i.remove();
                            m_content.remove( last );
                        }
                    };
                }

                public int size()
                {
                    return m_content.size();
                }

                public boolean contains( Object o )
                {
                    return  containsValue( o );
                }

            };
        return m_values;
    }
}
