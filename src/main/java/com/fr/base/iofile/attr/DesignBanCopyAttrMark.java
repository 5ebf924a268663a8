/*
 * Holds one flag, whether the designer blocks copying out of a template, and moves it to and from
 * a single self-closing XML tag. IOFileAttrMarkManager makes new instances through the no-argument
 * constructor when a template's tag matches XML_TAG.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Whether copying out of a template in the designer is forbidden.
 */
public class DesignBanCopyAttrMark implements IOFileAttrMark, Serializable, Cloneable {

    /**
     * This is both the registry key and the name of the written tag, so renaming it stops
     * templates saved under the old name from being read.
     */
    public static final String XML_TAG = "DesignBanCopyAttrMark";

    private boolean banCopy = true;

    public DesignBanCopyAttrMark() {
    }

    public DesignBanCopyAttrMark(boolean banCopy) {
        this.banCopy = banCopy;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public boolean isBanCopy() {
        return banCopy;
    }

    public void setBanCopy(boolean banCopy) {
        this.banCopy = banCopy;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A tag without the attribute reads as true, the same as the field's initial value.
            banCopy = reader.getAttrAsBoolean("banCopy", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("banCopy", banCopy).end();
    }

    public DesignBanCopyAttrMark clone() {
        try {
            return (DesignBanCopyAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
