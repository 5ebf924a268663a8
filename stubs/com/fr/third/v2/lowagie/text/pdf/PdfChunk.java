// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.pdf;

import com.fr.third.v2.lowagie.text.Chunk;
import com.fr.third.v2.lowagie.text.Font;
import com.fr.third.v2.lowagie.text.Image;
import com.lowagie.text.pdf.PdfAction;
import org.apache.commons.lang3.StringEscapeUtils;

import java.awt.Color;
import java.util.HashMap;

/**
 * A piece of a chunk as it is laid out on a line: text in one font, or one image.
 */
public class PdfChunk {

    private String value;
    private final Font font;
    private final PdfFont pdfFont;
    private final HashMap attributes;
    private final Image image;
    private float leftIndent;

    public PdfChunk(Chunk chunk, PdfAction action) {
        value = chunk.getContent();
        // as in iText, an unset size is 12 and an unset style is normal
        font = new Font(chunk.getFont());
        if (font.getSize() == Font.UNDEFINED) {
            font.setSize(12);
        }
        if (font.getStyle() == Font.UNDEFINED) {
            font.setStyle(Font.NORMAL);
        }
        pdfFont = new PdfFont(font);
        attributes = chunk.getAttributes() == null ? new HashMap() : new HashMap(chunk.getAttributes());
        Object[] img = (Object[]) attributes.get(Chunk.IMAGE);
        image = img != null && img[0] instanceof Image ? (Image) img[0] : null;
    }

    private PdfChunk(String value, PdfChunk other) {
        this.value = value;
        this.font = other.font;
        this.pdfFont = other.pdfFont;
        this.attributes = other.attributes;
        this.image = null;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public boolean isImage() {
        return image != null;
    }

    public Image getImage() {
        return image;
    }

    public PdfFont getFont() {
        return pdfFont;
    }

    public float width() {
        return isImage() ? image.getScaledWidth() : pdfFont.width(value);
    }

    public float getHeight() {
        return isImage() ? image.getScaledHeight() : pdfFont.height();
    }

    public float getTextRise() {
        Object rise = attributes.get(Chunk.SUBSUPSCRIPT);
        return rise instanceof Float ? (Float) rise : 0f;
    }

    /** How far the line sets this chunk in: the indentation of its list item. */
    public float getLeftIndent() {
        return leftIndent;
    }

    void setLeftIndent(float leftIndent) {
        this.leftIndent = leftIndent;
    }

    /** Removes a leading space; returns its width. */
    public float trimFirstSpace() {
        if (!isImage() && value.startsWith(" ")) {
            value = value.substring(1);
            return pdfFont.width(' ');
        }
        return 0f;
    }

    /**
     * Keeps what fits in the width, up to a newline, and returns the rest (null when all fits; this
     * chunk itself when nothing fits). Text breaks at the last space that fits, else between
     * characters. A forced chunk keeps at least one character or its image.
     */
    PdfChunk split(float available, boolean force) {
        if (isImage()) {
            return force || image.getScaledWidth() <= available ? null : this;
        }
        // This stub breaks text only at spaces, unlike iText, which also breaks at its split
        // characters such as hyphens.
        int newline = value.indexOf('\n');
        String head = newline < 0 ? value : value.substring(0, newline);
        int fit = head.length();
        if (pdfFont.width(head) > available) {
            float width = 0f;
            fit = 0;
            while (fit < head.length() && (width += pdfFont.width(head.charAt(fit))) <= available) {
                fit++;
            }
            int space = head.lastIndexOf(' ', fit);
            if (space > 0) {
                fit = space;
            } else if (fit == 0) {
                if (!force) {
                    return this;
                }
                fit = 1;
            }
        }
        if (fit == value.length()) {
            return null;
        }
        String rest = value.substring(fit == head.length() ? fit + 1 : fit);
        value = value.substring(0, fit);
        return new PdfChunk(rest, this);
    }

    public String toHtmlString() {
        if (isImage()) {
            return "<img src='" + image.getSrcString() + "' style='width:" + image.getScaledWidth() + "px;height:"
                    + image.getScaledHeight() + "px;'/>";
        }
        StringBuilder css = new StringBuilder();
        css.append("font-family:").append(font.getFontName()).append(";font-size:").append(font.getSize()).append("pt;");
        if ((font.getStyle() & Font.BOLD) != 0) {
            css.append("font-weight:bold;");
        }
        if ((font.getStyle() & Font.ITALIC) != 0) {
            css.append("font-style:italic;");
        }
        if (font.isUnderlined()) {
            css.append("text-decoration:underline;");
        }
        Color color = font.getColor();
        if (color != null) {
            css.append("color:").append(String.format("#%06x", color.getRGB() & 0xffffff)).append(';');
        }
        Object background = attributes.get(Chunk.BACKGROUND);
        if (background instanceof Object[] && ((Object[]) background)[0] instanceof String) {
            css.append("background:").append(((Object[]) background)[0]).append(';');
        }
        return "<span style='" + css + "'>" + StringEscapeUtils.escapeHtml4(value) + "</span>";
    }

    @Override
    public String toString() {
        return value;
    }
}
