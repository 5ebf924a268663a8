package com.fr.base.headerfooter;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.io.Serializable;

/**
 * One element of a page header or footer (text, page number, picture, line break ...).
 */
public abstract class HFElement implements XMLable, Serializable, Cloneable {

    /**
     * The element's size in pixels at the resolution.
     */
    public abstract Dimension getSize(int resolution);

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
