// Stand-in for the maker's stable library (com.fr.stable.xml.XMLable): written from this project's callers.
package com.fr.stable.xml;

/** Reads and writes itself as XML, and clones. */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

    Object clone() throws CloneNotSupportedException;
}
