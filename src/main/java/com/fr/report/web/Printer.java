/*
 * Keeps printer names as an array and maps them to XML as a run of Printer elements, one per name;
 * readXML is called for each child node and appends the names in document order.
 */
package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The printers of the server that a report may print to.
 */
public class Printer implements XMLable, Serializable {

    private static final String PRINTER = "Printer";

    private String[] printers = new String[0];

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        // Null becomes an empty array, so the field is not null when writeXML or clone reads it.
        this.printers = printers == null ? new String[0] : printers;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && PRINTER.equals(reader.getTagName())) {
            // The name comes from the name attribute, or else from the element text; an element
            // with neither is skipped, and duplicate names are kept.
            String name = reader.getAttrAsString("name", null);
            if (name == null) {
                name = reader.getElementValue();
            }
            if (name != null) {
                // Each append copies the array into a list and back into a new array that is one
                // longer.
                List<String> list = new ArrayList<String>(Arrays.asList(printers));
                list.add(name);
                printers = list.toArray(new String[list.size()]);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (String printer : printers) {
            writer.startTAG(PRINTER).attr("name", printer).end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        // Copying the array keeps writes to the clone's elements out of this object's array.
        cloned.printers = printers.clone();
        return cloned;
    }
}
