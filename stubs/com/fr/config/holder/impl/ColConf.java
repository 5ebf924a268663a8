// Stand-in for the maker's configuration holders: a setting that holds a collection.
package com.fr.config.holder.impl;

import com.fr.config.holder.Conf;

import java.util.ArrayList;
import java.util.Collection;

public class ColConf<T extends Collection> extends Conf<T> {

    public ColConf(T value, Class<?> elementType) {
        super(value, elementType);
    }

    @SuppressWarnings("unchecked")
    public void add(Object element) {
        if (get() == null) {
            set((T) new ArrayList());
        }
        get().add(element);
    }

    public boolean remove(Object element) {
        return get() != null && get().remove(element);
    }

    public void clear() {
        if (get() != null) {
            get().clear();
        }
    }
}
