// Stand-in for the maker's stable library (com.fr.stable.xml.XMLPrintWriter): written from this project's callers.
package com.fr.stable.xml;

import java.awt.Color;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes well-formed, indented XML: startTAG opens an element, attr adds attributes to the element
 * just opened, textNode adds escaped text, end closes the innermost open element.
 */
public class XMLPrintWriter {

    private final PrintWriter out;
    private final Deque<String> open = new ArrayDeque<String>();
    /** The start tag is still open for attributes. */
    private boolean inStartTag = false;
    /** The innermost element has child elements (so its end tag goes on its own line). */
    private boolean hasChildren = false;
    private boolean hasText = false;

    public XMLPrintWriter(Writer writer) {
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
    }

    public static XMLPrintWriter create(OutputStream out) {
        XMLPrintWriter w = new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return w;
    }

    public static XMLPrintWriter create(Writer writer) {
        XMLPrintWriter w = new XMLPrintWriter(writer);
        w.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return w;
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStartTag();
        out.print('\n');
        indent(open.size());
        out.print('<');
        out.print(tag);
        open.push(tag);
        inStartTag = true;
        hasChildren = false;
        hasText = false;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value == null) {
            return this;
        }
        if (!inStartTag) {
            throw new IllegalStateException("attribute " + name + " outside a start tag");
        }
        out.print(' ');
        out.print(name);
        out.print("=\"");
        out.print(escape(value, true));
        out.print('"');
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, short value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, byte value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, char value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /** A colour as its ARGB integer. */
    public XMLPrintWriter attr(String name, Color color) {
        return color == null ? this : attr(name, color.getRGB());
    }

    public XMLPrintWriter classAttr(Class clazz) {
        return clazz == null ? this : attr("class", clazz.getName());
    }

    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        if (inStartTag) {
            out.print('>');
            inStartTag = false;
        }
        out.print(escape(text, false));
        hasText = true;
        return this;
    }

    /** Text kept as written, inside a CDATA section. */

    public XMLPrintWriter end() {
        if (open.isEmpty()) {
            throw new IllegalStateException("end() without an open element");
        }
        String tag = open.pop();
        if (inStartTag) {
            out.print("/>");
            inStartTag = false;
        } else {
            if (hasChildren && !hasText) {
                out.print('\n');
                indent(open.size());
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        hasChildren = true;
        hasText = false;
        return this;
    }

    public void print(String s) {
        closeStartTag();
        out.print(s);
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        while (!open.isEmpty()) {
            end();
        }
        out.print('\n');
        out.flush();
        out.close();
    }

    private void closeStartTag() {
        if (inStartTag) {
            out.print('>');
            inStartTag = false;
        }
    }

    private void indent(int depth) {
        for (int i = 0; i < depth; i++) {
            out.print('\t');
        }
    }

    static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                case '\n':
                    sb.append(attribute ? "&#10;" : "\n");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append(attribute ? "&#9;" : "\t");
                    break;
                default:
                    if (c < 0x20) {
                        // not allowed in XML 1.0; dropped
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
