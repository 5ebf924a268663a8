/*
 * Carries the flag that says whether a template is stored encrypted, and writes it as the only
 * attribute of its own tag. Reading looks only at the tag's attributes, so any child content is
 * ignored.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Whether a template file is stored encrypted.
 */
public class EncryptAttrMark implements IOFileAttrMark, Serializable, Cloneable {

    public static final String XML_TAG = "EncryptAttrMark";

    private boolean encrypt = true;

    public EncryptAttrMark() {
    }

    /**
     * Used when the flag is set in code. The no-argument constructor, which
     * IOFileAttrMarkManager's reflective creation needs, starts the flag at true.
     */
    public EncryptAttrMark(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute gives true, matching a freshly made mark.
            encrypt = reader.getAttrAsBoolean("encrypt", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("encrypt", encrypt).end();
    }

    public EncryptAttrMark clone() {
        try {
            return (EncryptAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
