/*
 * Pairs a name with a script and stores both as a NameJavaScript element. The name is an
 * attribute; the script is a child element. Equality compares both fields, the hash uses the name
 * alone, and `clone` copies the script too.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named script, such as one hyperlink of a cell.
 */
public class NameJavaScript implements XMLable {

    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            // The element's attributes set the name; a missing attribute keeps the current one.
            name = reader.getAttrAsString("name", name);
        } else if (ComparatorUtils.equals(reader.getTagName(), "JavaScript")) {
            // Only a child named JavaScript is read as the script; other children are ignored.
            javaScript = GeneralXMLTools.readXMLable(reader, JavaScript.class);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name is written as an empty string, so it reads back as "" rather than null.
        writer.startTAG("NameJavaScript").attr("name", name == null ? "" : name);
        if (javaScript instanceof Hyperlink) {
            // hyperlinks write their own JavaScript element with their class
            javaScript.writeXML(writer);
        } else if (javaScript != null) {
            // Other scripts are wrapped in a JavaScript element, the tag `readXML` looks for.
            GeneralXMLTools.writeXMLable(writer, javaScript, "JavaScript");
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof NameJavaScript
                && ComparatorUtils.equals(name, ((NameJavaScript) o).name)
                && ComparatorUtils.equals(javaScript, ((NameJavaScript) o).javaScript);
    }

    public int hashCode() {
        // Hashing only the name agrees with `equals`, since equal objects have equal names.
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScript c = (NameJavaScript) super.clone();
        if (javaScript != null) {
            c.javaScript = (JavaScript) javaScript.clone();
        }
        return c;
    }
}
