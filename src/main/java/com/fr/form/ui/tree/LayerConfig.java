/*
 * One level of a tree built layer by layer: its level index and the dictionary that gives that
 * level's nodes. It is saved as an index attribute plus a Dictionary child. It reads either a
 * Dictionary or a Dict tag, reports the parameters its dictionary depends on, and copies the
 * dictionary on clone.
 */
package com.fr.form.ui.tree;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分层构建的树的一层: 这一层节点的字典. 字典的公式可以用LAYER1..LAYERn引用上面各层选中的实际值.
 */
public class LayerConfig implements XMLable {

    public static final String XML_TAG = "LayerConfig";

    /**
     * Defaults to 0 until set or read.
     */
    private int layerIndex;
    private Dictionary dictionary;

    public LayerConfig() {
    }

    public LayerConfig(int layerIndex, Dictionary dictionary) {
        this.layerIndex = layerIndex;
        this.dictionary = dictionary;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * 这一层的数据依赖的参数
     */
    public List<String> getDataModelParam(CalculatorProvider cal) {
        // A new list on each call, empty when there is no dictionary.
        List<String> params = new ArrayList<String>();
        if (dictionary != null) {
            params.addAll(Arrays.asList(dictionary.dependence(cal)));
        }
        return params;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing index attribute keeps the current value.
            this.layerIndex = reader.getAttrAsInt("index", layerIndex);
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names are accepted on reading, but writeXML writes only "Dictionary".
            if ("Dictionary".equals(tagName) || "Dict".equals(tagName)) {
                this.dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            }
        }
    }

    /**
     * 调用者已经写了LayerConfig的开始标签
     */
    public void writeXML(XMLPrintWriter writer) {
        // The attribute must come before the dictionary child, because XML attributes can't follow
        // child content in an open tag.
        writer.attr("index", layerIndex);
        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
    }

    public Object clone() {
        try {
            LayerConfig cloned = (LayerConfig) super.clone();
            if (dictionary != null) {
                cloned.dictionary = (Dictionary) dictionary.clone();
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // If copying fails, the same instance is returned, so the caller then shares it.
            return this;
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof LayerConfig && layerIndex == ((LayerConfig) obj).layerIndex
                && ComparatorUtils.equals(dictionary, ((LayerConfig) obj).dictionary);
    }

    public int hashCode() {
        // Hashes by index only. Equal configs have equal indexes, so this stays consistent with
        // equals.
        return layerIndex;
    }
}
