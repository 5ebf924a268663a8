// Stands in for the renamed iText copy (com.fr.third.v2.lowagie): PdfFont.
package com.fr.third.v2.lowagie.text.pdf;

public class PdfFont {

    public float width(char c) {
        return 0F;
    }

    public float width(String string) {
        return 0F;
    }
}
