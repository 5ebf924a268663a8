// Stand-in for the maker's stable library (com.fr.stable.xml.StableXMLUtils): written from this project's callers.
package com.fr.stable.xml;

import com.fr.base.Parameter;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;

/** XML of the small value types: cell addresses and parameters. */
public class StableXMLUtils {

    private StableXMLUtils() {
    }

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow cr) {
        if (cr == null) {
            return;
        }
        writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
    }

    /** A parameter as a Parameter element. */
    public static void writeParameter(XMLPrintWriter writer, ParameterProvider parameter) {
        if (parameter == null) {
            return;
        }
        Parameter p = parameter instanceof Parameter ? (Parameter) parameter : new Parameter(parameter.getName(), parameter.getValue());
        writer.startTAG(Parameter.XML_TAG);
        p.writeXML(writer);
        writer.end();
    }

    /** The parameters inside a Parameters element. */
    public static void writeParameters(XMLPrintWriter writer, ParameterProvider[] parameters) {
        if (parameters == null || parameters.length == 0) {
            return;
        }
        writer.startTAG("Parameters");
        for (ParameterProvider p : parameters) {
            writeParameter(writer, p);
        }
        writer.end();
    }

    /** The parameter of the Parameter element the reader stands on. */
    public static ParameterProvider readParameter(XMLableReader reader) {
        Parameter p = new Parameter();
        reader.readXMLObject(p);
        return p;
    }

    /** The parameters of the Parameters element the reader stands on. */
    public static ParameterProvider[] readParameters(XMLableReader reader) {
        final java.util.List<ParameterProvider> list = new java.util.ArrayList<ParameterProvider>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && Parameter.XML_TAG.equals(r.getTagName())) {
                    list.add(readParameter(r));
                }
            }
        });
        return list.toArray(new ParameterProvider[list.size()]);
    }
}
