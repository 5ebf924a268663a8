// Stand-in for the maker's general library: a value with a name.
package com.fr.general;

import java.io.Serializable;

public class NameObject implements Serializable, Cloneable {

    private String name;
    private Object object;

    public NameObject(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof NameObject && ComparatorUtils.equals(name, ((NameObject) o).name)
                && ComparatorUtils.equals(object, ((NameObject) o).object);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + ":" + object;
    }
}
