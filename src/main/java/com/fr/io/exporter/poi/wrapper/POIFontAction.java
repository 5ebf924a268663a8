/*
 * Wraps a POI font whose reference can be replaced after construction; each setter changes the
 * currently wrapped font in place.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Font;

/**
 * 导出用的字体, 包装的字体可以更换(按FR字体缓存时复用工作簿中已有的字体).
 */
public class POIFontAction {

    private Font font;

    /**
     * Leaves the font null, so setFont must be called before any setter, which would otherwise
     * throw a NullPointerException.
     */
    public POIFontAction() {
    }

    public POIFontAction(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Takes an Object and casts it, so anything other than a POI Font fails with a
     * ClassCastException.
     */
    public void setFont(Object font) {
        this.font = (Font) font;
    }

    public void setFontHeight(short height) {
        font.setFontHeight(height);
    }

    public void setFontHeightInPoints(short height) {
        font.setFontHeightInPoints(height);
    }

    public void setFontName(String name) {
        font.setFontName(name);
    }

    public void setBoldweight(short weight) {
        font.setBoldweight(weight);
    }

    public void setItalic(boolean italic) {
        font.setItalic(italic);
    }

    public void setStrikeout(boolean strikeout) {
        font.setStrikeout(strikeout);
    }

    public void setTypeOffset(short offset) {
        font.setTypeOffset(offset);
    }

    public void setUnderline(byte underline) {
        font.setUnderline(underline);
    }

    public void setCharSet(byte charset) {
        font.setCharSet(charset);
    }

    public void setColor(short color) {
        font.setColor(color);
    }
}
