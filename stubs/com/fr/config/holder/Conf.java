// Stand-in for the maker's configuration holders: keeps one setting's value in memory (under its
// tag and name space). A clone holds its own value (a cloneable value is cloned too).
package com.fr.config.holder;

import java.io.Serializable;
import java.lang.reflect.Method;

public class Conf<T> implements Cloneable, Serializable {

    private T value;
    protected String tag;
    protected String nameSpace;

    public Conf(T value, Class<?> type) {
        this.value = value;
    }

    public Conf(String tag, T value, Class<?> type, String nameSpace) {
        this(value, type);
        this.tag = tag;
        this.nameSpace = nameSpace;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public Object clone() throws CloneNotSupportedException {
        Conf<T> cloned = (Conf<T>) super.clone();
        cloned.value = (T) cloneValue(value);
        return cloned;
    }

    /** A copy of a cloneable value (found through its public clone method), else the value itself. */
    protected static Object cloneValue(Object value) {
        if (value instanceof Cloneable) {
            try {
                Method m = value.getClass().getMethod("clone");
                return m.invoke(value);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return value;
            }
        }
        return value;
    }

    public String toString() {
        return (nameSpace == null ? "" : nameSpace + ".") + (tag == null ? "" : tag) + "=" + value;
    }
}
