// Stand-in for the maker's stable library (com.fr.stable.Primitive): the formula engine's special values
// (an empty result and the error values).
package com.fr.stable;

import java.io.Serializable;

public final class Primitive implements Serializable {

    public static final Primitive NULL = new Primitive("");
    public static final Primitive ERROR_NAME = new Primitive("#NAME?");
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");
    public static final Primitive ERROR_DIV0 = new Primitive("#DIV/0!");
    public static final Primitive ERROR_REF = new Primitive("#REF!");

    private final String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
