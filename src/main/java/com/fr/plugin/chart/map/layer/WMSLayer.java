/*
 * Names one WMS layer and whether it is selected, stored as the attributes of a WMSLayer tag.
 */
package com.fr.plugin.chart.map.layer;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * One layer of a WMS service, and whether the map shows it.
 */
public class WMSLayer implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "WMSLayer";

    private String layer;
    private boolean selected;

    public WMSLayer() {
    }

    public WMSLayer(String layer, boolean selected) {
        this.layer = layer;
        this.selected = selected;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to a null layer and an unselected state, the same as
            // the no-argument constructor gives.
            layer = reader.getAttrAsString("layer", null);
            selected = reader.getAttrAsBoolean("selected", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null layer writes no attribute, so reading the tag back gives null again; selected is
        // always written.
        if (layer != null) {
            writer.attr("layer", layer);
        }
        writer.attr("selected", selected).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The fields are a String and a boolean, so the shallow copy from Object.clone shares
        // nothing mutable.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WMSLayer && ComparatorUtils.equals(((WMSLayer) obj).layer, layer) && ((WMSLayer) obj).selected == selected;
    }

    @Override
    public int hashCode() {
        // Uses only the layer name, which equals also compares, so equal layers always hash alike.
        return layer == null ? 0 : layer.hashCode();
    }
}
