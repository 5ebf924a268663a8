// Stand-in for the maker's stable library (com.fr.stable.xml.XMLReadable): written from this project's callers.
package com.fr.stable.xml;

/** Reads itself from the element an XMLableReader stands on. */
public interface XMLReadable {

    void readXML(XMLableReader reader);
}
