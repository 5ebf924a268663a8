/*
 * Keeps an ordered list of VerifyItem entries, each written as its own VerifyItem.XML_TAG element
 * after the superclass's XML and read back in the same order; execute does nothing here.
 */
package com.fr.report.write;

import com.fr.data.VerifyItem;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置校验: 一组校验公式和出错信息, 由填报sheet逐项计算.
 */
public class ValueVerifier extends AbstractVerifier {

    private List<VerifyItem> items = new ArrayList<VerifyItem>();

    /**
     * 内置校验的公式由填报sheet计算, 这里没有要执行的.
     */
    public void execute(Calculator c) throws Exception {
    }

    public void addVerifyItem(VerifyItem item) {
        items.add(item);
    }

    public VerifyItem getVerifyItem(int i) {
        // Indexes the list directly, so an i outside 0 to count minus one throws
        // IndexOutOfBoundsException.
        return items.get(i);
    }

    public int getVerifyItemsCount() {
        return items.size();
    }

    public void clearVerifyItems() {
        items.clear();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Clearing when the reader is on this element's attributes drops items already held, so
        // reading into a used verifier replaces its list instead of appending to it.
        if (reader.isAttr()) {
            items.clear();
        }
        if (reader.isChildNode() && VerifyItem.XML_TAG.equals(reader.getTagName())) {
            VerifyItem item = new VerifyItem();
            reader.readXMLObject(item);
            items.add(item);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (VerifyItem item : items) {
            writer.startTAG(VerifyItem.XML_TAG);
            item.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ValueVerifier cloned = (ValueVerifier) super.clone();
        // Each item is cloned into a new list, so editing the copy's items leaves the original's
        // untouched.
        cloned.items = new ArrayList<VerifyItem>();
        for (VerifyItem item : items) {
            cloned.items.add((VerifyItem) item.clone());
        }
        return cloned;
    }
}
