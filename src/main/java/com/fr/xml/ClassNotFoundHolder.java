package com.fr.xml;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an XML element whose class could not be loaded (its tag, class name, text and child
 * elements with their class names and text), so that it can be written back and, once the class
 * can be loaded, turned into the object it describes.
 *
 * @param <T> the kind of object the element describes
 */
public class ClassNotFoundHolder<T> implements Serializable, Cloneable {

    private ElementNode root;

    /**
     * Reads the element the reader stands on (called for the element and each of its children).
     */
    public void readXML(XMLableReader reader) {
        // The first call, or any call on the element's attributes, starts a new root and drops
        // what was kept before. Later child elements become children of that root. Character
        // content is appended, so text split over several calls is joined.
        if (reader.isAttr() || root == null) {
            root = new ElementNode(reader.getTagName(), reader.getAttributes());
        } else if (reader.isChildNode()) {
            root.children.add(ElementNode.read(reader));
        } else if (reader.isCharacters()) {
            root.text = root.text == null ? reader.getContent() : root.text + reader.getContent();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (root != null) {
            root.write(writer, root.tag);
        }
    }

    /**
     * Writes the kept element under the given tag, with its original class name.
     */
    public void writeXML(XMLPrintWriter writer, String tag) {
        if (root != null) {
            root.write(writer, tag);
        }
    }

    /**
     * The holder of an error marker (an object with a public getHolder method returning one), or
     * null for any other object.
     */
    public static ClassNotFoundHolder<?> of(Object marker) {
        if (marker == null) {
            return null;
        }
        try {
            // The method is looked up by name, so any marker class with a public getHolder works.
            // A missing method, a failed call or a result of another type all give null.
            Object holder = marker.getClass().getMethod("getHolder").invoke(marker);
            return holder instanceof ClassNotFoundHolder ? (ClassNotFoundHolder<?>) holder : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The object the kept element describes, when its class can now be loaded; else the marker.
     */
    @SuppressWarnings("unchecked")
    public T getTarget(T marker) {
        // Without a class attribute there is nothing to load, so the marker is kept.
        if (root == null || root.className == null) {
            return marker;
        }
        try {
            // The class needs an accessible no-argument constructor. Without one, the general
            // catch below logs the failure and keeps the marker.
            Object target = Class.forName(root.className).getDeclaredConstructor().newInstance();
            if (!(target instanceof XMLable)) {
                return marker;
            }
            // The kept tree is turned back into XML text, so the target reads it just as it would
            // read the template.
            XMLableReader reader = XMLableReader.createXMLableReader(root.toXML());
            reader.readXMLObject((XMLable) target);
            return (T) target;
        } catch (ClassNotFoundException e) {
            return marker;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Cannot read " + root.className + ": " + e.getMessage(), e);
            return marker;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ClassNotFoundHolder<T> clone() {
        try {
            ClassNotFoundHolder<T> cloned = (ClassNotFoundHolder<T>) super.clone();
            // The node tree is copied deeply. Changing the clone's children, text or attributes
            // leaves this holder as it was.
            cloned.root = root == null ? null : root.copy();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Holders compare by the XML text of their kept elements, so attribute order counts. Two
        // empty holders are equal because both give "null".
        return o instanceof ClassNotFoundHolder && String.valueOf(root).equals(String.valueOf(((ClassNotFoundHolder) o).root));
    }

    @Override
    public int hashCode() {
        return String.valueOf(root).hashCode();
    }

    private static final class ElementNode implements Serializable {
        private final String tag;
        private final String className;
        private final Map<String, String> attributes;
        private String text;
        private final List<ElementNode> children = new ArrayList<ElementNode>();

        ElementNode(String tag, Map<String, String> attributes) {
            this.tag = tag;
            this.attributes = attributes;
            // The class attribute also stays among the attributes, so writing puts it back
            // unchanged.
            this.className = attributes.get("class");
        }

        static ElementNode read(XMLableReader reader) {
            final ElementNode node = new ElementNode(reader.getTagName(), reader.getAttributes());
            // Each child reads its own subtree by calling read again, however deep the nesting
            // goes.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode()) {
                        node.children.add(read(r));
                    } else if (r.isCharacters()) {
                        node.text = node.text == null ? r.getContent() : node.text + r.getContent();
                    }
                }
            });
            return node;
        }

        /**
         * Children are written before the text. Text that stood between child elements comes back
         * after all of them.
         */
        void write(XMLPrintWriter writer, String tagName) {
            writer.startTAG(tagName);
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                writer.attr(e.getKey(), e.getValue());
            }
            for (ElementNode child : children) {
                child.write(writer, child.tag);
            }
            if (text != null) {
                writer.textNode(text);
            }
            writer.end();
        }

        ElementNode copy() {
            ElementNode node = new ElementNode(tag, new LinkedHashMap<String, String>(attributes));
            node.text = text;
            for (ElementNode child : children) {
                node.children.add(child.copy());
            }
            return node;
        }

        String toXML() {
            StringBuilder sb = new StringBuilder("<").append(tag);
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
            }
            sb.append('>');
            for (ElementNode child : children) {
                sb.append(child.toXML());
            }
            if (text != null) {
                sb.append(escape(text));
            }
            return sb.append("</").append(tag).append('>').toString();
        }

        private static String escape(String s) {
            // The ampersand is replaced first, because a later pass would turn entities already
            // written into &amp;lt; and the like. For example, a<b becomes a&lt;b.
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            return toXML();
        }
    }
}
