package com.fr.js;

import com.fr.stable.xml.XMLableReader;

public class JavaScriptXMLUtils {

    public static JavaScript readJavaScript(XMLableReader xMLableReader) {
        return null;
    }
}
