// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

/**
 * A table row: one place a column, null where a cell to the left spans over it.
 */
public class PdfPRow {

    private final PdfPCell[] cells;
    private float styleHeight;
    private float maxHeight;

    public PdfPRow(PdfPCell[] cells) {
        this.cells = cells;
    }

    public PdfPCell[] getCells() {
        return cells;
    }

    /** The CSS height of the row in px; 0 when none was given. */
    public float getStyleHeight() {
        return styleHeight;
    }

    public void setStyleHeight(float styleHeight) {
        this.styleHeight = styleHeight;
    }

    /** The height of the row's content, as last calculated by the table. */
    public float getMaxHeights() {
        return maxHeight;
    }

    /** The CSS height, or the tallest cell content when that is taller. */
    float calculateHeights() {
        maxHeight = styleHeight;
        for (PdfPCell cell : cells) {
            if (cell != null && cell.getContainer() != null) {
                maxHeight = Math.max(maxHeight, cell.getContainer().getHeight());
            }
        }
        return maxHeight;
    }
}
