/*
 * Checks a map that lists its keys, values and entries by key, by value, or in insertion order,
 * depending on the sort order it was built with. fill() puts the same three pairs into each map so
 * the views can be compared across orders. The tests also cover how put treats existing keys and
 * nulls, how remove works directly and through the views, and how entry types compare.
 */
package org.wellevia.collection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class SortedMapTest {

    /**
     * Inserts b, c, a with values 2, 1, 2, so the key order is a, b, c, the value order starts
     * with c, and the insertion order is b, c, a.
     */
    private static SortedMap fill(int order) {
        SortedMap map = new SortedMap(order);
        map.put("b", "2");
        map.put("c", "1");
        map.put("a", "2");
        return map;
    }

    @Test
    void viewsFollowTheSortOrder() {
        assertEquals(List.of("a", "b", "c"), new ArrayList(fill(SortedMap.KEY).keySet()));
        assertEquals(List.of("2", "2", "1"), new ArrayList(fill(SortedMap.KEY).values()));
        // equal values are ordered by key
        assertEquals(List.of("c", "a", "b"), new ArrayList(fill(SortedMap.VALUE).keySet()));
        // NO_SORT keeps the order in which the keys were first put.
        assertEquals(List.of("b", "c", "a"), new ArrayList(fill(SortedMap.NO_SORT).keySet()));
        assertEquals(3, fill(SortedMap.NO_SORT).entrySet().size());

        // A map copied from a Hashtable without an order argument is expected to list keys by key,
        // whatever order the table iterates in.
        Hashtable table = new Hashtable();
        table.put("y", "1");
        table.put("x", "2");
        assertEquals(List.of("x", "y"), new ArrayList(new SortedMap(table).keySet()));
        // An order value other than the known ones is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new SortedMap().setSortOrder(5));
    }

    @Test
    void putReplacesInPlaceAndIgnoresNulls() {
        SortedMap map = fill(SortedMap.NO_SORT);
        // Putting an existing key returns the old value and keeps the key where it was in the
        // insertion order.
        assertEquals("1", map.put("c", "9"));
        assertEquals(List.of("b", "c", "a"), new ArrayList(map.keySet()));
        assertEquals("9", map.get("c"));
        // A null key or a null value is ignored: put returns null and the size stays 3.
        assertNull(map.put(null, "x"));
        assertNull(map.put("d", null));
        assertEquals(3, map.size());
        assertFalse(map.containsKey("d"));
        assertTrue(map.containsValue("9"));
        assertTrue(map.keySet().contains("a"));
        assertTrue(map.values().contains("2"));
    }

    @Test
    void removeReturnsTheRemovedValue() {
        SortedMap map = fill(SortedMap.KEY);
        // remove returns the value it removed; a key that is already gone or a null key gives
        // null.
        assertEquals("1", map.remove("c"));
        assertNull(map.remove("c"));
        assertNull(map.remove(null));
        assertEquals(List.of("a", "b"), new ArrayList(map.keySet()));
        map.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    void removingThroughTheViewsChangesTheMap() {
        SortedMap map = fill(SortedMap.KEY);
        // The views are live, so removing from them removes the entry; removing the value 1 drops
        // entry c, leaving only a.
        assertTrue(map.keySet().remove("b"));
        assertFalse(map.containsKey("b"));
        assertTrue(map.values().remove("1"));
        assertFalse(map.containsKey("c"));
        assertEquals(List.of("a"), new ArrayList(map.keySet()));
        assertEquals(1, map.size());
    }

    @Test
    void entriesAreEqualByKey() {
        // MapEntry equality looks only at the key, and an entry also equals its bare key string;
        // an entry with a null key is not equal to one keyed k.
        MapEntry entry = new MapEntry("k", "v");
        assertEquals(entry, new MapEntry("k", "other"));
        assertTrue(entry.equals("k"));
        assertNotEquals(entry, new MapEntry("j", "v"));
        assertNotEquals(entry, new MapEntry(null, "v"));

        // EntryImpl compares by key the same way, is never equal to null, and two entries with
        // null keys are not equal to each other.
        EntryImpl impl = new EntryImpl("k", "v");
        assertEquals(impl, new EntryImpl("k", "other"));
        assertTrue(impl.equals("k"));
        assertFalse(impl.equals(null));
        assertFalse(new EntryImpl(null, "v").equals(new EntryImpl(null, "v")));
    }
}
