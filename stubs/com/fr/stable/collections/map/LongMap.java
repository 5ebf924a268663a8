// Stand-in for the maker's stable library (com.fr.stable.collections.map.LongMap): written from this project's callers.
package com.fr.stable.collections.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map from long keys; iterates its entries (key, value) in insertion order. */
public class LongMap implements java.io.Serializable {

    /** One key and its value. */
    public static class Entry implements java.io.Serializable {
        public final long key;
        public Object value;

        public Entry(long key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    private final Map<Long, Entry> map = new LinkedHashMap<Long, Entry>();

    public Object get(long key) {
        Entry e = map.get(key);
        return e == null ? null : e.value;
    }

    public Object put(long key, Object value) {
        Entry e = map.get(key);
        if (e != null) {
            Object old = e.value;
            e.value = value;
            return old;
        }
        map.put(key, new Entry(key, value));
        return null;
    }

    public Object remove(long key) {
        Entry e = map.remove(key);
        return e == null ? null : e.value;
    }

    public boolean containsKey(long key) {
        return map.containsKey(key);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
    }

    public Iterator iterator() {
        List<Entry> entries = new ArrayList<Entry>(map.values());
        return entries.iterator();
    }
}
