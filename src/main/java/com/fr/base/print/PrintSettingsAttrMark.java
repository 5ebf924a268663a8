/*
 * Keeps a template's print settings as one XML element holding a valid flag and a nested
 * native-print element. Reading replaces the nested settings wholesale, and cloning copies them,
 * so a copy can be edited apart from its source. The margin queries go straight to the native
 * settings.
 */
package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The print settings stored with a template (or the server): whether they apply, and the
 * settings of native printing.
 */
public class PrintSettingsAttrMark implements IOFileAttrMark, Serializable, Cloneable {

    public static final String XML_TAG = "PrintSettings";

    private boolean valid = true;
    /**
     * Starts as default native settings, and readXML only assigns a freshly read object, so the
     * delegating getters below rely on it being set.
     */
    private NativePrintAttr nativePrintAttr = new NativePrintAttr();

    public String xmlTag() {
        return XML_TAG;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public NativePrintAttr getNativePrintAttr() {
        return nativePrintAttr;
    }

    public boolean isInheritPageMarginSetting() {
        return nativePrintAttr.isInheritPageMarginSetting();
    }

    public Margin getMargin() {
        return nativePrintAttr.getMargin();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An absent valid attribute counts as true.
            valid = reader.getAttrAsBoolean("valid", true);
        } else if (reader.isChildNode() && NativePrintAttr.XML_TAG.equals(reader.getTagName())) {
            // The settings are read into a new object and assigned afterwards, so the previous
            // settings are swapped out whole rather than merged.
            NativePrintAttr attr = new NativePrintAttr();
            reader.readXMLObject(attr);
            nativePrintAttr = attr;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("valid", valid);
        nativePrintAttr.writeXML(writer);
        writer.end();
    }

    public PrintSettingsAttrMark clone() {
        try {
            PrintSettingsAttrMark c = (PrintSettingsAttrMark) super.clone();
            c.nativePrintAttr = nativePrintAttr.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
