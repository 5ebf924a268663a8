// Stand-in for the maker's stable library (com.fr.stable.html.Tag): written from this project's callers.
package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An HTML element built by chained calls: new Tag("div").cls("a").css("width", "10px").attr("title", t).sub(child),
 * written with writeHtml (or in parts: writeBegin, writeAllSubTag, writeEnd).
 */
public class Tag implements Html {

    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList(
            "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "wbr"));

    private String tagName;
    private final Map<String, String> attrs = new LinkedHashMap<String, String>();
    private final Map<String, String> cssMap = new LinkedHashMap<String, String>();
    private final StringBuffer classList = new StringBuffer();
    private final StringBuffer idList = new StringBuffer();
    private List<Html> subHtmlList;

    public Tag() {
        this(null);
    }

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    /** Sets an attribute; a null value removes it. */
    public Tag attr(String name, String value) {
        if (name == null) {
            return this;
        }
        if (value == null) {
            attrs.remove(name);
        } else {
            attrs.put(name, value);
        }
        return this;
    }

    /** Sets an attribute to the text of a value (a JSON object is kept as its JSON text). */
    public Tag attr(String name, Object value) {
        return attr(name, value == null ? null : value.toString());
    }

    public String getAttr(String name) {
        if ("id".equals(name) && idList.length() > 0) {
            return idList.toString();
        }
        return attrs.get(name);
    }

    /** Sets a style property; a null or empty value is left out. */
    public Tag css(String name, String value) {
        if (name != null && value != null && value.length() > 0) {
            cssMap.put(name, value);
        }
        return this;
    }

    public Tag css(Map<String, ?> styles) {
        if (styles != null) {
            for (Map.Entry<String, ?> e : styles.entrySet()) {
                css(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return this;
    }

    public String getCss(String name) {
        return cssMap.get(name);
    }

    /** Adds class names (space separated). */
    public Tag cls(String className) {
        if (className != null && className.trim().length() > 0) {
            if (classList.length() > 0) {
                classList.append(' ');
            }
            classList.append(className.trim());
        }
        return this;
    }

    public StringBuffer getClassList() {
        return classList;
    }

    /** Adds ids (space separated, the way several writers share one element). */
    public Tag ids(String id) {
        if (id != null && id.trim().length() > 0) {
            if (idList.length() > 0) {
                idList.append(' ');
            }
            idList.append(id.trim());
        }
        return this;
    }

    public StringBuffer getIDList() {
        return idList;
    }

    public Tag sub(Html html) {
        if (html != null) {
            if (subHtmlList == null) {
                subHtmlList = new ArrayList<Html>();
            }
            subHtmlList.add(html);
        }
        return this;
    }

    public Tag sub(Tag tag) {
        return sub((Html) tag);
    }

    public Tag sub(String text) {
        return text == null ? this : sub(new TextHtml(text));
    }

    /** The children, or null when there are none yet. */
    public List<Html> getSubHtmlList() {
        return subHtmlList;
    }

    public void writeHtml(PrintWriter writer) {
        writeBegin(writer);
        writeAllSubTag(writer);
        writeEnd(writer);
    }

    public void writeBegin(PrintWriter writer) {
        if (tagName == null) {
            return;
        }
        writer.print('<');
        writer.print(tagName);
        if (idList.length() > 0) {
            writeAttr(writer, "id", idList.toString());
        }
        if (classList.length() > 0) {
            writeAttr(writer, "class", classList.toString());
        }
        if (!cssMap.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : cssMap.entrySet()) {
                sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
            }
            writeAttr(writer, "style", sb.toString());
        }
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            if ("id".equals(e.getKey()) && idList.length() > 0) {
                continue;
            }
            writeAttr(writer, e.getKey(), e.getValue());
        }
        writer.print('>');
    }

    public void writeAllSubTag(PrintWriter writer) {
        if (subHtmlList != null) {
            for (Html h : subHtmlList) {
                h.writeHtml(writer);
            }
        }
    }

    public void writeEnd(PrintWriter writer) {
        if (tagName == null || VOID_ELEMENTS.contains(tagName.toLowerCase())) {
            return;
        }
        writer.print("</");
        writer.print(tagName);
        writer.print('>');
    }

    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        return toHtml();
    }

    private static void writeAttr(PrintWriter writer, String name, String value) {
        writer.print(' ');
        writer.print(name);
        writer.print("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    writer.print("&quot;");
                    break;
                case '&':
                    writer.print("&amp;");
                    break;
                case '<':
                    writer.print("&lt;");
                    break;
                case '>':
                    writer.print("&gt;");
                    break;
                default:
                    writer.print(c);
            }
        }
        writer.print('"');
    }
}
