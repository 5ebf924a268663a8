package com.fr.base.headerfooter;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * XML of header and footer elements: &lt;HFElement class="..."&gt; with the element's content.
 */
public class HFElementXMLUtils {

    public static final String XML_TAG = "HFElement";

    private HFElementXMLUtils() {
    }

    public static void writeXML(XMLPrintWriter writer, HFElement element) {
        if (element == null) {
            return;
        }
        writer.startTAG(XML_TAG).attr("class", element.getClass().getName());
        element.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the element the reader stands on; null when its class is unknown or not an HFElement.
     */
    public static HFElement readXML(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        HFElement element;
        try {
            Class<?> c = Class.forName(className);
            if (!HFElement.class.isAssignableFrom(c)) {
                return null;
            }
            element = (HFElement) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
        reader.readXMLObject(element);
        return element;
    }
}
