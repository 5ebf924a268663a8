/*
 * Holds a template's id as the TemplateId attribute of its own tag. The id starts as the empty
 * string and stays empty when the attribute is missing.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The id a template keeps across renames and moves.
 */
public class TemplateIdAttrMark implements IOFileAttrMark, Serializable, Cloneable {

    /**
     * The tag's spelling differs from the class name. Files written by writeXML and the registry
     * key both use this exact string, so changing it stops older files from being matched.
     */
    public static final String XML_TAG = "TemplateIdAttMark";

    private String templateId = StringUtils.EMPTY;

    public TemplateIdAttrMark() {
    }

    public TemplateIdAttrMark(String templateId) {
        this.templateId = templateId;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute name is capitalised, unlike the other marks; reading and writing must
            // keep the same spelling.
            templateId = reader.getAttrAsString("TemplateId", StringUtils.EMPTY);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("TemplateId", templateId).end();
    }

    public TemplateIdAttrMark clone() {
        try {
            return (TemplateIdAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
