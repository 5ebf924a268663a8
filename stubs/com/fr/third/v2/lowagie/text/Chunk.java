// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

import java.util.HashMap;
import java.util.List;

public class Chunk extends com.lowagie.text.Chunk implements Element {

    public Chunk(String content, com.lowagie.text.Font font) {
        super(content, font);
    }

    /** A copy of an iText chunk: content, font and attributes. */
    public Chunk(com.lowagie.text.Chunk chunk) {
        super(chunk);
    }

    /** An image in the text, drawn at its scaled size. */
    public Chunk(Image image) {
        super(OBJECT_REPLACEMENT_CHARACTER, new com.lowagie.text.Font());
        attributes = new HashMap();
        attributes.put(IMAGE, new Object[]{image, 0f, 0f, Boolean.FALSE});
    }

    /** Replaces the iText chunks that iText's own add made, from index from on, by chunks of this copy. */
    static void keep(List elements, int from) {
        for (int i = from; i < elements.size(); i++) {
            Object o = elements.get(i);
            if (o instanceof com.lowagie.text.Chunk && !(o instanceof Chunk)) {
                elements.set(i, new Chunk((com.lowagie.text.Chunk) o));
            }
        }
    }
}
