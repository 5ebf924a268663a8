// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import java.awt.Color;

/**
 * The HTML table's own attributes: border, cellspacing, cellpadding and border-collapse.
 */
public class TableProperties {

    private final BorderStyle borderStyle;
    private final float cellspacing;
    private final float cellpadding;
    private final boolean collapse;

    public TableProperties() {
        this(new BorderStyle(0f, Color.BLACK), 0f, 0f, false);
    }

    public TableProperties(BorderStyle borderStyle, float cellspacing, float cellpadding, boolean collapse) {
        this.borderStyle = borderStyle;
        this.cellspacing = cellspacing;
        this.cellpadding = cellpadding;
        this.collapse = collapse;
    }

    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public float getCellspacing() {
        return cellspacing;
    }

    public float getCellpadding() {
        return cellpadding;
    }

    public boolean isCollapse() {
        return collapse;
    }

    /** The attributes of the table tag, each followed by a space. */
    public String toHtmlString() {
        return "border='" + borderStyle.getBorderWidth() + "' cellspacing='" + cellspacing + "' cellpadding='" + cellpadding + "' ";
    }
}
