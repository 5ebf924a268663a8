// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

import java.util.Collections;
import java.util.HashMap;

/**
 * An HTML paragraph: iText's paragraph with its CSS properties (padding, margin, line-height, width,
 * height ...) and its CSS background. Elements of this copy are kept whole, nested paragraphs too.
 */
public class Paragraph extends com.lowagie.text.Paragraph implements Element {

    private final HashMap attributes = new HashMap();
    private String background;

    public Paragraph() {
    }

    public Paragraph(Chunk chunk) {
        super(chunk);
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public HashMap getAttributes() {
        return attributes;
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
