// Stand-in for the maker's general library: a formula value that can only be known once the
// report is paginated (page numbers); MARK flags a cell whose result waits for pagination.
package com.fr.general;

import java.io.Serializable;

public class PageCalObj implements Serializable {

    public static final Object MARK = new Object() {
        public String toString() {
            return "PageCalObj.MARK";
        }
    };

    private final Object value;

    public PageCalObj(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return value == null ? "" : value.toString();
    }
}
