/*
 * Holds one Compare condition for a template data query filter, reads and writes it as XML, and
 * gives clones their own copy of it.
 */
package com.fr.report.worksheet;

import com.fr.data.core.Compare;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Template数据查询过滤条件的一个封装类.
 */
public class FilterInfo implements XMLable {
    private Compare compare = null;

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if("Compare".equals(reader.getTagName())){
               // A Compare is created with initial arguments and then filled from the child node.
               compare = new Compare(0, "");
               reader.readXMLObject(compare);
            }
        }
    }

    // 将过滤条件写为XML
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // When no condition is set, nothing is written.
        if (getCompare() != null) {
            getCompare().writeXML(writer);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The Compare is cloned too, so the copy and the original do not share the condition.
        FilterInfo fltr = (FilterInfo) super.clone();
        if (this.compare != null) {
            fltr.compare = (Compare) compare.clone();
        }
        return fltr;
    }
}
