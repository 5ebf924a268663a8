// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import com.fr.Container;
import com.fr.third.v2.lowagie.text.Element;

import java.util.Map;

/**
 * A table cell: its elements, the columns it spans, its CSS width and background, and the laid-out
 * content that is drawn for it. Its width is set by the table.
 */
public class PdfPCell {

    private final ColumnText column = new ColumnText();
    private int colspan = 1;
    private float width;
    private float styleWidth;
    private Map<String, String> background;
    private Container container;

    public void addElement(Element element) {
        column.addElement(element);
    }

    public ColumnText getColumn() {
        return column;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public float getWidth() {
        return width;
    }

    void setWidth(float width) {
        this.width = width;
    }

    /** The CSS width of the cell in px; 0 when it is auto. */
    public float getStyleWidth() {
        return styleWidth;
    }

    public void setStyleWidth(float styleWidth) {
        this.styleWidth = styleWidth;
    }

    /** The CSS background properties (background-color, background-image, background-size); null when none. */
    public Map<String, String> getBackground() {
        return background;
    }

    public void setBackground(Map<String, String> background) {
        this.background = background;
    }

    public void addContent(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }
}
