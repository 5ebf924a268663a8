// Stand-in for the maker's aggregate function: values are added one by one, then the result is read.
package com.fr.data.util.function;

import java.io.Serializable;

public abstract class DataFunction implements Cloneable, Serializable {

    public abstract void addData(Object value);

    public abstract Object getResult();

    /**
     * Forgets the values added so far.
     */
    public abstract void reset();

    public Object clone() throws CloneNotSupportedException {
        DataFunction f = (DataFunction) super.clone();
        f.reset();
        return f;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    /**
     * The number a value stands for, or null when it is none.
     */
    static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
