// Stand-in for the maker's stable library (com.fr.stable.xml.XMLWriter): written from this project's callers.
package com.fr.stable.xml;

/** Writes itself through an XMLPrintWriter. */
public interface XMLWriter {

    void writeXML(XMLPrintWriter writer);
}
