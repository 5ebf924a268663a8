// Stand-in for the maker's stable library (com.fr.stable.collections.map.IntMap): written from this project's callers.
package com.fr.stable.collections.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A map from int keys; iterates its entries (key, value) in key order. */
public class IntMap implements java.io.Serializable {

    /** One key and its value. */
    public static class Entry implements java.io.Serializable {
        public final int key;
        public Object value;

        public Entry(int key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    private final Map<Integer, Entry> map = new HashMap<Integer, Entry>();
    /** The number of entries. */
    public int size;

    public Object get(int key) {
        Entry e = map.get(key);
        return e == null ? null : e.value;
    }

    public Object put(int key, Object value) {
        Entry e = map.get(key);
        if (e != null) {
            Object old = e.value;
            e.value = value;
            return old;
        }
        map.put(key, new Entry(key, value));
        size = map.size();
        return null;
    }

    public Object remove(int key) {
        Entry e = map.remove(key);
        size = map.size();
        return e == null ? null : e.value;
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
        size = 0;
    }

    public Iterator iterator() {
        List<Entry> entries = new ArrayList<Entry>(map.values());
        entries.sort((a, b) -> Integer.compare(a.key, b.key));
        return entries.iterator();
    }
}
