/*
 * Holds one series as a name formula and a value formula, both strings. readXML and writeXML map
 * them to the name and value attributes of a SeriesEntry element, and clone copies the entry.
 */
package com.fr.chart.chartdata;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Series of the old (6.5) cell-data definition: a series name and a value, each as a formula
 * string, read from a SeriesEntry element.
 */
public class SeriesEntry implements XMLReadable, XMLWriter, Cloneable {

    private String name;
    private String value;

    public SeriesEntry() {
    }

    public SeriesEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The current values are the defaults, so an attribute missing from the element leaves
            // its field as it was.
            name = reader.getAttrAsString("name", name);
            value = reader.getAttrAsString("value", value);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SeriesEntry");
        // Null fields are left out of the element, so reading it back into a new entry restores
        // null.
        if (name != null) {
            writer.attr("name", name);
        }
        if (value != null) {
            writer.attr("value", value);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough here, as both fields are immutable strings.
        return super.clone();
    }
}
