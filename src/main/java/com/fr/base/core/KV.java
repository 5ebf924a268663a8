package com.fr.base.core;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A key and its value (e.g. a parameter handed to a sub-report).
 */
public class KV implements XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "KV";

    /**
     * The key starts empty rather than null, so writeXML and toString see an empty key until one
     * is set.
     */
    private String key = StringUtils.EMPTY;
    private Object value;

    public KV() {
    }

    public KV(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads the &lt;KV&gt; children of the element the reader stands on.
     */
    public static KV[] readKTVArray(XMLableReader reader) {
        final List<KV> list = new ArrayList<KV>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // Both the <KV> and the "KTV" tag are read as KV; other children are skipped.
                if (r.isChildNode() && (XML_TAG.equals(r.getTagName()) || "KTV".equals(r.getTagName()))) {
                    KV kv = new KV();
                    r.readXMLObject(kv);
                    list.add(kv);
                }
            }
        });
        // An element without such children gives an empty array, never null.
        return list.toArray(new KV[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        // Called for the attributes and for each child: the key comes from the attribute (empty
        // when absent), the value from an <O> child.
        if (reader.isAttr()) {
            key = reader.getAttrAsString("key", StringUtils.EMPTY);
        } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("key", key);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    /**
     * Shallow copy: the value object is shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Key "a" with value 1 gives "a=1".
        return key + "=" + value;
    }
}
