/*
 * Stores whether a template is for mobile devices only, as the mobileOnly attribute of its tag. A
 * mark from the no-argument constructor already holds true, so only an explicit false changes it.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Whether a template is made for mobile devices only.
 */
public class MobileOnlyTemplateAttrMark implements IOFileAttrMark, Serializable, Cloneable {

    public static final String XML_TAG = "MobileOnlyTemplateAttrMark";

    private boolean mobileOnly = true;

    public MobileOnlyTemplateAttrMark() {
    }

    public MobileOnlyTemplateAttrMark(boolean mobileOnly) {
        this.mobileOnly = mobileOnly;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public boolean isMobileOnly() {
        return mobileOnly;
    }

    public void setMobileOnly(boolean mobileOnly) {
        this.mobileOnly = mobileOnly;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The fallback true matches the field, so a tag written without the attribute and a
            // fresh mark agree.
            mobileOnly = reader.getAttrAsBoolean("mobileOnly", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("mobileOnly", mobileOnly).end();
    }

    /**
     * Object.clone copies the single boolean, so the copy and the original change independently;
     * the catch cannot be reached because the class is Cloneable.
     */
    public MobileOnlyTemplateAttrMark clone() {
        try {
            return (MobileOnlyTemplateAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
