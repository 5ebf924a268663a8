// Stand-in for the maker's configuration library: a configured object whose settings live under
// its own name space (by default its class name).
package com.fr.config.utils;

import java.io.Serializable;

public class UniqueKey implements Serializable, Cloneable {

    public String getNameSpace() {
        return getClass().getName();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
