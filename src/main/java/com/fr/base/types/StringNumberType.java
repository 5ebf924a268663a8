package com.fr.base.types;

import java.io.Serializable;

/**
 * Text that reads as a number but is kept as the text it was (so "007" stays "007" in exports).
 */
public class StringNumberType implements Serializable {

    private final String text;

    public StringNumberType(String text) {
        this.text = text;
    }

    /**
     * Compares the text, not the number, so "007" and "7" are different values.
     */
    public boolean equals(Object o) {
        return o instanceof StringNumberType && text.equals(((StringNumberType) o).text);
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }
}
