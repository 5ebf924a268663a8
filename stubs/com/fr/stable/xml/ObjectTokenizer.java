// Stand-in for the maker's stable library (com.fr.stable.xml.ObjectTokenizer): written from this project's callers.
package com.fr.stable.xml;

/** Reads and writes the plain values of cells (numbers, dates, formulas ...) as XML. */
public interface ObjectTokenizer {

    Object tokenizerObject(XMLableReader reader, boolean flag, String tagName, Object value);
}
