package com.fr.base;

/**
 * A typed key for attributes kept by name (ConfigManager.setAttribute/getAttribute).
 */
public class Key<V> {

    private final String name;

    public Key(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

    /**
     * Keys with the same name are equal whatever V is, so they reach the same attribute.
     */
    public boolean equals(Object o) {
        return o instanceof Key && name.equals(((Key) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
