package com.fr.xml;

/**
 * Thrown while reading an element whose class could not be loaded, when the element cannot be
 * kept as an error marker.
 */
public class XMLErrorMarkerException extends RuntimeException {

    public XMLErrorMarkerException() {
        // The message is fixed and names no element or class.
        super("The XML element cannot be kept as an error marker");
    }
}
