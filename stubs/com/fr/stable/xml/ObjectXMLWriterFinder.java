// Stand-in for the maker's stable library (com.fr.stable.xml.ObjectXMLWriterFinder): written from this project's callers.
package com.fr.stable.xml;

/** Writes a value object as XML. */
public interface ObjectXMLWriterFinder {

    void writeObject(XMLPrintWriter writer, Object value);
}
