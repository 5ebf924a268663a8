// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import com.fr.third.v2.lowagie.text.Chunk;
import com.fr.third.v2.lowagie.text.Element;
import com.fr.third.v2.lowagie.text.Paragraph;

import java.util.LinkedList;

/**
 * The content of a table cell: its elements in order and their horizontal alignment.
 */
public class ColumnText {

    private int alignment = Element.ALIGN_LEFT;
    private LinkedList compositeElements;

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** As in iText, a chunk is put in a paragraph of its own. */
    public void addElement(Element element) {
        if (element == null) {
            return;
        }
        if (compositeElements == null) {
            compositeElements = new LinkedList();
        }
        compositeElements.add(element.type() == Element.CHUNK ? new Paragraph((Chunk) element) : element);
    }

    /** The elements added; null while there are none. */
    public LinkedList getCompositeElements() {
        return compositeElements;
    }
}
