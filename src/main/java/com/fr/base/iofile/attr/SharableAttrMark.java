/*
 * Records whether a template is shared as a component. Unlike the other flag marks, it starts
 * false and reads a missing attribute as false, so only a stored true turns it on.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Whether a template is shared as a component.
 */
public class SharableAttrMark implements IOFileAttrMark, Serializable, Cloneable {

    public static final String XML_TAG = "SharableAttrMark";

    private boolean shared = false;

    public SharableAttrMark() {
    }

    public SharableAttrMark(boolean shared) {
        this.shared = shared;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only the attributes are read; child nodes of the tag pass through untouched.
            shared = reader.getAttrAsBoolean("shared", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("shared", shared).end();
    }

    /**
     * A shallow copy is enough, since the only state is one boolean.
     */
    public SharableAttrMark clone() {
        try {
            return (SharableAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
