package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Opens XML (template files and their parts) for reading; a template encrypted with the
 * template key is decrypted first.
 */
public class XMLReadHelper {

    private XMLReadHelper() {
    }

    public static XMLableReader createXMLableReader(InputStream in, String encoding) throws UnsupportedEncodingException {
        if (in == null) {
            return null;
        }
        InputStream plain;
        try {
            plain = XMLEncryptUtils.decodeInputStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("can not read template: " + e.getMessage(), e);
        }
        return XMLableReader.createXMLableReader(new InputStreamReader(plain, encoding));
    }
}
