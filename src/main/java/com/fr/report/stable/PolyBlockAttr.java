package com.fr.report.stable;
import com.fr.stable.xml.XMLable;

import com.fr.stable.xml.XMLPrintWriter;

public class PolyBlockAttr implements XMLable {

    public void writeXML(XMLPrintWriter xMLPrintWriter) {
    }
}
