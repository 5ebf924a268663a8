// Stand-in for the maker's stable library (com.fr.stable.xml.XMLTools): written from this project's callers.
package com.fr.stable.xml;

import java.io.InputStream;

/** Reading an XMLReadable from a stream. */
public class XMLTools {

    private XMLTools() {
    }

    /** Parses the stream and lets the object read its root element; an empty stream reads nothing. */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) {
        if (in == null) {
            return;
        }
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        try {
            reader.readXMLObject(readable);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // the document has been read; a failing close changes nothing
            }
        }
    }
}
