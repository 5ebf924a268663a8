// Stand-in for the maker's stable library (com.fr.stable.xml.XMLableReader): written from this project's callers.
package com.fr.stable.xml;

import com.fr.stable.ClassNameParser;
import com.fr.stable.StableUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads XML into XMLReadable objects. The reader stands on one element; readXMLObject(r) calls
 * r.readXML(this) first for the element itself (isAttr() true: read its attributes), then once for
 * each child element (isChildNode() true, the reader standing on the child), and once for each
 * piece of text directly inside the element (isCharacters() true). A child that the object does not
 * read further with readXMLObject is gone through in turn: the object sees the elements inside it
 * too, as a reader that walks the document's elements in order would show them.
 */
public class XMLableReader {

    private static final int ATTR = 0;
    private static final int CHILD = 1;
    private static final int CHARACTERS = 2;

    private Element current;
    private int state = ATTR;
    private String content;
    private Element lastRead;
    private XMLVersion xmlVersion = new XMLVersion();

    public XMLableReader(Element root) {
        this.current = root;
    }

    public static XMLableReader createXMLableReader(InputStream in) {
        return in == null ? null : createXMLableReader(new InputSource(in));
    }

    public static XMLableReader createXMLableReader(Reader reader) {
        return reader == null ? null : createXMLableReader(new InputSource(reader));
    }

    public static XMLableReader createXMLableReader(String xml) {
        return xml == null ? null : createXMLableReader(new InputSource(new StringReader(xml)));
    }

    private static XMLableReader createXMLableReader(InputSource source) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            Document doc = b.parse(source);
            return new XMLableReader(doc.getDocumentElement());
        } catch (Exception e) {
            throw new IllegalArgumentException("not readable XML: " + e.getMessage(), e);
        }
    }

    /** Lets the object read the element the reader stands on; returns the object. */
    public Object readXMLObject(XMLReadable readable) {
        if (readable == null) {
            return null;
        }
        Element el = current;
        lastRead = el;
        int savedState = state;
        String savedContent = content;
        try {
            state = ATTR;
            content = null;
            readable.readXML(this);
            NodeList children = el.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    readChild(readable, (Element) n);
                    current = el;
                } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                    String text = n.getNodeValue();
                    if (text != null && text.trim().length() > 0) {
                        current = el;
                        state = CHARACTERS;
                        content = text;
                        readable.readXML(this);
                    }
                }
            }
        } finally {
            current = el;
            lastRead = el;
            state = savedState;
            content = savedContent;
        }
        return readable;
    }

    // The object reads the child; a child it did not read as an object of its own is gone through.
    private void readChild(XMLReadable readable, Element child) {
        current = child;
        state = CHILD;
        content = null;
        lastRead = null;
        readable.readXML(this);
        if (lastRead != child) {
            NodeList children = child.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    readChild(readable, (Element) children.item(i));
                }
            }
        }
        lastRead = child;
    }

    public String getTagName() {
        return current.getTagName();
    }

    public boolean isAttr() {
        return state == ATTR;
    }

    public boolean isChildNode() {
        return state == CHILD;
    }

    public boolean isCharacters() {
        return state == CHARACTERS;
    }

    /** The text of a characters event. */
    public String getContent() {
        return content;
    }

    /** The text inside the current element (its text and CDATA children), or null when it has none. */
    public String getElementValue() {
        StringBuilder sb = null;
        NodeList children = current.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(n.getNodeValue());
            }
        }
        return sb == null ? null : sb.toString();
    }

    /** Every attribute of the current element, name to value, in the order the DOM lists them. */
    public Map<String, String> getAttributes() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        NamedNodeMap nodes = current.getAttributes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            map.put(n.getNodeName(), n.getNodeValue());
        }
        return map;
    }

    public String getAttrAsString(String name, String defaultValue) {
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public byte getAttrAsByte(String name, byte defaultValue) {
        return (byte) getAttrAsInt(name, defaultValue);
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        return (float) getAttrAsDouble(name, defaultValue);
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String v = getAttrAsString(name, null);
        return v == null ? defaultValue : Boolean.valueOf(v.trim());
    }

    /** A colour written as its ARGB integer (or as #RRGGBB). */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null || v.trim().length() == 0) {
            return defaultValue;
        }
        v = v.trim();
        try {
            if (v.startsWith("#")) {
                return new Color(Integer.parseInt(v.substring(1), 16));
            }
            return new Color((int) Long.parseLong(v), true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The class named by the "class" attribute. */
    public Class getAttrAsClass() throws ClassNotFoundException {
        return getAttrAsClass(null);
    }

    /** The class named by the "class" attribute, the name first passed through the parser. */
    public Class getAttrAsClass(ClassNameParser parser) throws ClassNotFoundException {
        String name = getAttrAsString("class", null);
        if (name == null) {
            throw new ClassNotFoundException("no class attribute on " + getTagName());
        }
        if (parser != null) {
            name = parser.parse(name);
        }
        return StableUtils.classForName(name);
    }

    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        if (version == null) {
            return;
        }
        try {
            xmlVersion.setVersion(Double.parseDouble(version.trim()));
        } catch (NumberFormatException e) {
            // not a version number: the document keeps the current version
        }
    }

    public void close() {
        current = null;
    }
}
