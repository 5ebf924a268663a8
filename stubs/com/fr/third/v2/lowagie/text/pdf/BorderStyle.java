// Stands in for the renamed iText copy (com.fr.third.v2.lowagie): BorderStyle.
package com.fr.third.v2.lowagie.text.pdf;
import java.awt.Color;

public class BorderStyle {

    public float getBorderWidth() {
        return 0F;
    }

    public Color getBorderColor() {
        return null;
    }
}
