// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import com.fr.third.v2.lowagie.text.Element;
import com.fr.third.v2.lowagie.text.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One line of laid-out chunks within a width; its height is that of its tallest chunk.
 */
public class PdfLine {

    private final ArrayList<PdfChunk> line = new ArrayList<PdfChunk>();
    private float width;
    private int alignment;
    private float height;
    private float listIndent;

    public PdfLine(float left, float right, int alignment, float height) {
        this.width = right - left;
        this.alignment = alignment;
        this.height = height;
    }

    /**
     * Adds what fits of the chunk and returns the rest, or null when all of it was added. An empty
     * line takes at least a part of the chunk, so that every line makes progress.
     */
    public PdfChunk add(PdfChunk chunk) {
        if (chunk == null || (!chunk.isImage() && chunk.toString().length() == 0)) {
            return null;
        }
        PdfChunk overflow = chunk.split(width, line.isEmpty());
        if (overflow != chunk) {
            chunk.setLeftIndent(listIndent);
            line.add(chunk);
            width -= chunk.width();
            height = Math.max(height, chunk.getHeight());
        }
        return overflow;
    }

    /** The line starts a list item: it is set in by the item's indentation. */
    public void setListItem(ListItem listItem) {
        listIndent = listItem.getIndentationLeft();
        width -= listIndent;
    }

    public int size() {
        return line.size();
    }

    public float height() {
        return height;
    }

    public float getHeight() {
        return height;
    }

    public Iterator<PdfChunk> iterator() {
        return line.iterator();
    }

    public PdfChunk getChunk(int idx) {
        return idx < 0 || idx >= line.size() ? null : line.get(idx);
    }

    public boolean hasToBeJustified() {
        // This also justifies a line ended by a newline, unlike iText, which leaves such a line
        // unjustified under ALIGN_JUSTIFIED.
        return (alignment == Element.ALIGN_JUSTIFIED || alignment == Element.ALIGN_JUSTIFIED_ALL) && width != 0;
    }

    public void resetAlignment() {
        if (alignment == Element.ALIGN_JUSTIFIED) {
            alignment = Element.ALIGN_LEFT;
        }
    }
}
