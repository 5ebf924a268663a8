package com.fr.base.io;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common part of template books: the XML version the template was written with and the
 * extra attributes (by XML tag, in the order added).
 */
public abstract class BaseBook implements IOFile, Cloneable {

    private XMLVersion xmlVersion;
    private Map<String, IOFileAttrMark> attrMarks = new LinkedHashMap<String, IOFileAttrMark>();

    public XMLVersion getXmlVersion() {
        return xmlVersion;
    }

    public void setXMLVersion(XMLVersion xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public void addAttrMark(IOFileAttrMark mark) {
        if (mark != null) {
            attrMarks.put(mark.xmlTag(), mark);
        }
    }

    public <T extends IOFileAttrMark> T getAttrMark(String xmlTag) {
        return (T) attrMarks.get(xmlTag);
    }

    public void removeAttrMark(String xmlTag) {
        attrMarks.remove(xmlTag);
    }

    public Iterator<String> getAllMarkName() {
        return attrMarks.keySet().iterator();
    }

    /**
     * Reads an extra attribute element (one whose tag a registered kind answers).
     */
    protected boolean readAttrMark(XMLableReader reader) {
        IOFileAttrMark mark = com.fr.base.iofile.IOFileAttrMarkManager.createAttrMark(reader.getTagName());
        if (mark == null) {
            return false;
        }
        reader.readXMLObject(mark);
        addAttrMark(mark);
        return true;
    }

    protected void writeAttrMarks(XMLPrintWriter writer) {
        for (IOFileAttrMark mark : attrMarks.values()) {
            mark.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        BaseBook c = (BaseBook) super.clone();
        c.attrMarks = new LinkedHashMap<String, IOFileAttrMark>(attrMarks);
        return c;
    }
}
