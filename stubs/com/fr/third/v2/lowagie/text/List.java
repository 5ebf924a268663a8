// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

import java.util.ArrayList;

public class List extends com.lowagie.text.List implements Element {

    public List() {
    }

    public List(boolean numbered, float symbolIndent) {
        super(numbered, symbolIndent);
    }

    /** The items: list items and nested lists. */
    public ArrayList getList() {
        return getItems();
    }
}
