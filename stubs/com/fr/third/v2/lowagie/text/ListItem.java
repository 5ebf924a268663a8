// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

import java.util.Collections;

/**
 * iText's list item; its symbol and its content are elements of this copy.
 */
public class ListItem extends com.lowagie.text.ListItem implements Element {

    public ListItem() {
    }

    public ListItem(Chunk chunk) {
        super(chunk);
    }

    @Override
    public void setListSymbol(com.lowagie.text.Chunk symbol) {
        super.setListSymbol(symbol == null || symbol instanceof Chunk ? symbol : new Chunk(symbol));
    }

    /** The symbol the list gave this item; an empty chunk while it is in no list. */
    @Override
    public Chunk getListSymbol() {
        com.lowagie.text.Chunk symbol = super.getListSymbol();
        return symbol == null ? new Chunk("", getFont()) : (Chunk) symbol;
    }

    @Override
    public boolean add(Object o) {
        if (o instanceof Element) {
            // straight into the list, past iText's add, which would break paragraphs and lists into chunks
            return addAll(size(), Collections.singletonList(o));
        }
        int from = size();
        boolean added = super.add(o);
        Chunk.keep(this, from);
        return added;
    }
}
