// Stand-in for the maker's stable library (com.fr.stable.ListMap): a map that keeps its keys in insertion
// order and answers by position.
package com.fr.stable;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListMap<K, V> extends AbstractMap<K, V> implements java.io.Serializable {

    private final List<K> keys;
    private final Map<K, V> map;

    public ListMap() {
        this(16);
    }

    public ListMap(int capacity) {
        keys = new ArrayList<K>(Math.max(capacity, 0));
        map = new HashMap<K, V>(Math.max(capacity, 16));
    }

    public V put(K key, V value) {
        if (!map.containsKey(key)) {
            keys.add(key);
        }
        return map.put(key, value);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }
        keys.remove(key);
        return map.remove(key);
    }

    public void clear() {
        keys.clear();
        map.clear();
    }

    public int size() {
        return keys.size();
    }

    public V getByIndex(int index) {
        return map.get(keys.get(index));
    }

    public int indexOf(Object key) {
        return keys.indexOf(key);
    }

    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            public Iterator<Entry<K, V>> iterator() {
                final Iterator<K> it = keys.iterator();
                return new Iterator<Entry<K, V>>() {
                    private K last;

                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Entry<K, V> next() {
                        last = it.next();
                        return new SimpleEntry<K, V>(last, map.get(last)) {
                            public V setValue(V value) {
                                super.setValue(value);
                                return map.put(getKey(), value);
                            }
                        };
                    }

                    public void remove() {
                        it.remove();
                        map.remove(last);
                    }
                };
            }

            public int size() {
                return keys.size();
            }
        };
    }
}
