// Stand-in for the maker's tree layer: the dictionary that gives the nodes of one layer of a tree.
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class TreeNodeAttr implements XMLable {

    private Dictionary dictionary;

    public TreeNodeAttr() {
    }

    public TreeNodeAttr(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Dictionary".equals(tag)) {
                this.dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeXMLDictionary(writer, dictionary);
    }

    public Object clone() throws CloneNotSupportedException {
        TreeNodeAttr a = (TreeNodeAttr) super.clone();
        if (dictionary != null) {
            a.dictionary = (Dictionary) dictionary.clone();
        }
        return a;
    }
}
