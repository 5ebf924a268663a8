/*
 * Pairs a run of text with the Style it is shown in. A null text becomes StringUtils.EMPTY and a
 * null style becomes Style.DEFAULT_STYLE, so getText, getTextLength, getFont and hashCode never
 * meet a null field.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.general.FRFont;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

/**
 * A run of text of a rich text value, with the style (the font) it is shown in.
 */
public class RichChar implements Cloneable {

    private String text;
    private Style style;

    public RichChar(String text, Style style) {
        this.text = text == null ? StringUtils.EMPTY : text;
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public String getText() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    public int getTextLength() {
        return text.length();
    }

    public FRFont getFont() {
        return style.getFRFont();
    }

    public String toString() {
        return text;
    }

    public boolean equals(Object o) {
        return o instanceof RichChar && ComparatorUtils.equals(text, ((RichChar) o).text)
                && ComparatorUtils.equals(style, ((RichChar) o).style);
    }

    public int hashCode() {
        // Hashes the text only. Runs that are equal have equal text, so they still hash alike,
        // while runs differing only in style share a bucket.
        return text.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same String and Style objects.
        return super.clone();
    }
}
