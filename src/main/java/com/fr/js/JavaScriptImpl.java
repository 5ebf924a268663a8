/*
 * Holds a script the template author wrote as plain text, plus the paths of the JS files it
 * imports, and hands that text back unchanged as its action script. XML reading and writing add
 * Content and JSImport child elements to what the superclass handles, and equality and cloning
 * cover both fields.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A script written by the template's author: its content and the JS files it imports.
 */
public class JavaScriptImpl extends AbstractJavaScript {

    /**
     * Starts empty rather than null, so writeXML's isNotEmpty test leaves out the Content element
     * for a fresh script.
     */
    private String content = StringUtils.EMPTY;
    /**
     * Import paths, kept in the order they were read; readXML only ever appends to this list.
     */
    private List<String> jsImports = new ArrayList<String>();

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getJSImportSize() {
        return jsImports.size();
    }

    public String getJSImport(int index) {
        return jsImports.get(index);
    }

    /**
     * Returns the content as stored, with no formula or parameter filling done here.
     */
    protected String actionJS(Repository repository) {
        return content;
    }

    /**
     * Called once for each element: after the superclass has its turn, a Content child replaces
     * the content whenever its text is non-null, and a JSImport child is appended only when it is
     * not blank, so a path of only spaces is dropped.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (ComparatorUtils.equals(tag, "Content")) {
                String text = reader.getElementValue();
                if (text != null) {
                    setContent(text);
                }
            } else if (ComparatorUtils.equals(tag, "JSImport")) {
                String text = reader.getElementValue();
                if (StringUtils.isNotBlank(text)) {
                    jsImports.add(text);
                }
            }
        }
    }

    /**
     * Imports are written before the content, and empty content is left out, so reading it back
     * keeps the default empty string.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (String path : jsImports) {
            writer.startTAG("JSImport").textNode(path).end();
        }
        if (StringUtils.isNotEmpty(content)) {
            writer.startTAG("Content").textNode(content).end();
        }
    }

    /**
     * The list comparison depends on order, so the same imports in a different order are not
     * equal.
     */
    public boolean equals(Object ob) {
        return ob instanceof JavaScriptImpl && super.equals(ob)
                && ComparatorUtils.equals(content, ((JavaScriptImpl) ob).content)
                && jsImports.equals(((JavaScriptImpl) ob).jsImports);
    }

    /**
     * The copy gets its own import list, so adding to one list leaves the other unchanged; the
     * content string cannot change, so it stays shared.
     */
    public Object clone() throws CloneNotSupportedException {
        JavaScriptImpl js = (JavaScriptImpl) super.clone();
        js.jsImports = new ArrayList<String>(jsImports);
        return js;
    }
}
