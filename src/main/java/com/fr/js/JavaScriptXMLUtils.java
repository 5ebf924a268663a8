package com.fr.js;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the script of a JavaScript element, which names the script's class.
 */
public class JavaScriptXMLUtils {

    public static JavaScript readJavaScript(XMLableReader reader) {
        return GeneralXMLTools.readXMLable(reader, JavaScript.class);
    }
}
