// Stand-in for the maker's stable library (com.fr.stable.bridge.ObjectHolder): written from this project's callers.
package com.fr.stable.bridge;

/** Carries an object across an interface that must not name its type. */
public class ObjectHolder {

    private final Object object;

    public ObjectHolder(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
