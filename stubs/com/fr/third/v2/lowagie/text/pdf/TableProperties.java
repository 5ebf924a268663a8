// Stands in for the renamed iText copy (com.fr.third.v2.lowagie): TableProperties.
package com.fr.third.v2.lowagie.text.pdf;

public class TableProperties {

    public BorderStyle getBorderStyle() {
        return null;
    }

    public float getCellspacing() {
        return 0F;
    }

    public float getCellpadding() {
        return 0F;
    }

    public boolean isCollapse() {
        return false;
    }

    public Object toHtmlString() {
        return null;
    }
}
