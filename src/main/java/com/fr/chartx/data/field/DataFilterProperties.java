/*
 * Plain settings object for a field filter: three flags and a count kept in one Attr element, plus
 * an optional Present. It is written and read back as a DataFilterProperties element and compared
 * field by field.
 */
package com.fr.chartx.data.field;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Filter of a dimension field: keep only the first N values (optionally merging the rest into an
 * "other" value), hide values whose measures are all empty, and a display present.
 */
public class DataFilterProperties implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "DataFilterProperties";

    private boolean useTop = false;
    /**
     * These defaults equal the defaults readXML uses for missing attributes, so a new object and
     * one read from an empty Attr element are equal.
     */
    private int top = -1;
    private boolean merge = false;
    private boolean hideNull = false;
    private Present present;

    public boolean isUseTop() {
        return useTop;
    }

    public void setUseTop(boolean useTop) {
        this.useTop = useTop;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isMerge() {
        return merge;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    public boolean isHideNull() {
        return hideNull;
    }

    public void setHideNull(boolean hideNull) {
        this.hideNull = hideNull;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                useTop = reader.getAttrAsBoolean("useTop", false);
                top = reader.getAttrAsInt("top", -1);
                merge = reader.getAttrAsBoolean("merge", false);
                hideNull = reader.getAttrAsBoolean("hideNull", false);
            } else if ("Present".equals(tagName)) {
                // The present is read by GeneralXMLTools from the Present element that writeXML
                // writes.
                present = (Present) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Attr is written even when every setting is at its default, so each saved filter carries
        // all four settings explicitly.
        writer.startTAG("Attr").attr("useTop", useTop).attr("top", top).attr("merge", merge).attr("hideNull", hideNull).end();
        if (present != null) {
            GeneralXMLTools.writeXMLable(writer, present, "Present");
        }
        writer.end();
    }

    @Override
    public DataFilterProperties clone() throws CloneNotSupportedException {
        // A shallow copy: every field is a primitive except present, which the clone shares with
        // the original.
        return (DataFilterProperties) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataFilterProperties)) {
            return false;
        }
        DataFilterProperties other = (DataFilterProperties) obj;
        return other.useTop == useTop && other.top == top && other.merge == merge && other.hideNull == hideNull
                && ComparatorUtils.equals(other.present, present);
    }

    @Override
    public int hashCode() {
        // present is left out, but equals also requires it to be equal, so equal objects still
        // hash alike; for example useTop true, top 5, merge false, hideNull true gives 1 + 155 + 0
        // + 13 = 169.
        return (useTop ? 1 : 0) + 31 * top + (merge ? 7 : 0) + (hideNull ? 13 : 0);
    }
}
