package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

import javax.xml.stream.XMLStreamException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens XML (template files and their parts) for reading; a template encrypted with the
 * template key is decrypted first.
 */
public class XMLReadHelper {

    private XMLReadHelper() {
    }

    public static XMLableReader createXMLableReader(InputStream in, String encoding) throws XMLStreamException {
        if (in == null) {
            return null;
        }
        try {
            // Decrypted before the reader is built, because the encoding applies to the plain
            // bytes.
            InputStream plain = XMLEncryptUtils.decodeInputStream(in);
            return XMLableReader.createXMLableReader(new InputStreamReader(plain, encoding));
        } catch (IOException | IllegalArgumentException e) {
            // An unknown encoding name (UnsupportedEncodingException) also lands here, so callers
            // only ever see XMLStreamException.
            throw new XMLStreamException("can not read template: " + e.getMessage(), e);
        }
    }
}
