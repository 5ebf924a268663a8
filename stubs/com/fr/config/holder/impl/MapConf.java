// Stand-in for the maker's configuration holders: a setting that holds a map of values.
package com.fr.config.holder.impl;

import com.fr.config.holder.Conf;

import java.util.HashMap;
import java.util.Map;

public class MapConf<T extends Map> extends Conf<T> {

    public MapConf(T value, Class<?> keyType, Class<?> valueType) {
        super(value, valueType);
    }

    @SuppressWarnings("unchecked")
    public void put(Object key, Object value) {
        if (get() == null) {
            set((T) new HashMap());
        }
        get().put(key, value);
    }

    public Object get(Object key) {
        return get() == null ? null : get().get(key);
    }

    public Object remove(Object key) {
        return get() == null ? null : get().remove(key);
    }

    public boolean containsKey(Object key) {
        return get() != null && get().containsKey(key);
    }

    /** Moves the value of the old key to the new key. */
    @SuppressWarnings("unchecked")
    public void rename(Object oldKey, Object newKey) {
        if (get() != null && get().containsKey(oldKey)) {
            Object value = get().remove(oldKey);
            get().put(newKey, value);
        }
    }

    public void clear() {
        if (get() != null) {
            get().clear();
        }
    }
}
