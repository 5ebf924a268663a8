// Stands in for the renamed iText copy (com.fr.third.v2.lowagie): IndentAttribute.
package com.fr.third.v2.lowagie.text.html;

public class IndentAttribute {

    public float getTop() {
        return 0F;
    }

    public float getBottom() {
        return 0F;
    }
}
