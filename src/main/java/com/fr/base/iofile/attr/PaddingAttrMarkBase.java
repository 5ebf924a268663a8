/*
 * Keeps four pixel paddings for a form and writes them under whatever tag the subclass's xmlTag
 * returns, so one reader and writer serve both the body and the tab padding marks.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Padding (top, left, bottom, right, in pixels) stored with a form.
 */
abstract class PaddingAttrMarkBase implements IOFileAttrMark, Serializable, Cloneable {

    private int top;
    private int left;
    private int bottom;
    private int right;

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    /**
     * Arguments go in the order top, left, bottom, right, the same order writeXML emits them.
     * Values are stored as given, with no range check, so negatives are kept.
     */
    public void setPadding(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Each missing attribute falls back to 0 on its own, so a tag holding only top="5"
            // yields 5, 0, 0, 0.
            top = reader.getAttrAsInt("top", 0);
            left = reader.getAttrAsInt("left", 0);
            bottom = reader.getAttrAsInt("bottom", 0);
            right = reader.getAttrAsInt("right", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(xmlTag()).attr("top", top).attr("left", left).attr("bottom", bottom).attr("right", right).end();
    }

    public PaddingAttrMarkBase clone() {
        try {
            return (PaddingAttrMarkBase) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
