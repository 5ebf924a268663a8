package com.fr.xml;

import com.fr.base.Formula;
import com.fr.base.present.Present;
import com.fr.config.ConfigContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Reads and writes the parts of report templates that the report classes hand over: cells, float
 * elements, highlights, presents and block attributes, and the report values kept in O elements.
 * Each part writes the content of its own element (attributes and children) with writeXML and
 * reads it back with readXML; these helpers supply the element around it.
 */
public class ReportXMLUtils {

    /**
     * The class is named by a string, not referenced directly, so loading this class does not load
     * the web layer.
     */
    private static final String WEB_ATTR_CLASS = "com.fr.web.attr.ReportWebAttr";

    /**
     * Writes the cell (an XMLWriter) as a C element.
     */
    public static void writeCellElement(XMLPrintWriter writer, CellElement cell) {
        // The cell must implement XMLWriter; any other CellElement fails with a
        // ClassCastException.
        writer.startTAG("C");
        ((XMLWriter) cell).writeXML(writer);
        writer.end();
    }

    /**
     * Writes a calculated cell as a C element, with the attributes all result cells share.
     */
    public static void writeCellElementWithCommonResultAttr(XMLPrintWriter writer, CellElement cell) {
        writeCellElement(writer, cell);
    }

    /**
     * Reads the FloatElement children of the element the reader stands on into the list (the
     * float elements of the given element case).
     */
    public static void readFloatElementList(XMLableReader reader, final List floatElementList,
                                            Object elementCase) {
        reader.readXMLObject(new XMLReadable() {
            @SuppressWarnings("unchecked")
            public void readXML(XMLableReader r) {
                // Children with any other tag are skipped. Float elements are appended in document
                // order.
                if (r.isChildNode() && "FloatElement".equals(r.getTagName())) {
                    FloatElement floatElement = new FloatElement();
                    r.readXMLObject(floatElement);
                    floatElementList.add(floatElement);
                }
            }
        });
    }

    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        // A null element writes nothing, not even an empty tag.
        if (floatElement == null) {
            return;
        }
        writer.startTAG("FloatElement");
        floatElement.writeXML(writer);
        writer.end();
    }

    /**
     * The highlight of the Highlight element the reader stands on (built from its class
     * attribute), or null when it cannot be built.
     */
    public static Highlight readHighlight(XMLableReader reader) {
        Object value = GeneralXMLTools.readXMLable(reader);
        // A value of another type, or no value, gives null instead of a cast failure.
        return value instanceof Highlight ? (Highlight) value : null;
    }

    /**
     * The present of the Present element the reader stands on, or null.
     */
    public static Present readPresent(XMLableReader reader) {
        Object value = GeneralXMLTools.readXMLable(reader);
        return value instanceof Present ? (Present) value : null;
    }

    public static PolyBlockAttr readXMLPolyBlockAttr(XMLableReader reader) {
        // A new attribute object is always returned, even for an empty element.
        PolyBlockAttr attr = new PolyBlockAttr();
        reader.readXMLObject(attr);
        return attr;
    }

    public static void writeXMLPloyBlockAttr(XMLPrintWriter writer, PolyBlockAttr attr) {
        if (attr == null) {
            return;
        }
        writer.startTAG("PolyBlockAttr");
        attr.writeXML(writer);
        writer.end();
    }

    /**
     * Reads what the general XML helpers do not know: the ReportWebAttr element of the server
     * settings (into the shared web attributes), and report values in O elements by their type
     * (t = "Formula", "DSColumn", "CR" for a cell address). Other types give the element's text.
     */
    public static class ReportObjectTokenizer implements ObjectTokenizer {

        public Object tokenizerObject(XMLableReader reader, boolean flag, String tagName, Object value) {
            // The shared configuration instance is filled in place, so reading this element
            // changes the live web settings, not a copy.
            if ("ReportWebAttr".equals(tagName)) {
                return reader.readXMLObject(webAttr());
            }
            if ("Formula".equals(tagName)) {
                Formula formula = new Formula();
                reader.readXMLObject(formula);
                return formula;
            }
            if ("DSColumn".equals(tagName)) {
                DSColumn column = new DSColumn();
                reader.readXMLObject(column);
                return column;
            }
            String text = reader.getElementValue();
            if ("CR".equals(tagName)) {
                // The text is trimmed before parsing, so " A1 " reads as A1. An element without
                // text gives null.
                return text == null ? null : ColumnRow.valueOf(text.trim());
            }
            // Every other type, including S, comes back as the plain element text.
            return text;
        }
    }

    /**
     * The shared web attributes (com.fr.web.attr.ReportWebAttr, the configuration kept by
     * ConfigContext), looked up by name so that reading the XML helpers does not load the web layer.
     */
    private static XMLReadable webAttr() {
        try {
            // A missing web attribute class is a setup error, so it fails instead of returning
            // null.
            return (XMLReadable) ConfigContext.getConfigInstance(Class.forName(WEB_ATTR_CLASS));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the report values that are no XML objects of their own: a cell address as an O
     * element of type CR; anything else as text.
     */
    public static class ReportObjectXMLWriterFinder implements ObjectXMLWriterFinder {

        public void writeObject(XMLPrintWriter writer, Object value) {
            if (value instanceof ColumnRow) {
                // ReportObjectTokenizer reads the CR type back as a cell address.
                writer.startTAG("O").attr("t", "CR").textNode(value.toString()).end();
            } else {
                // Everything else is written as type S with its string form, so it reads back as a
                // String, not as its original type. A null value becomes the text "null".
                writer.startTAG("O").attr("t", "S").textNode(String.valueOf(value)).end();
            }
        }
    }
}
