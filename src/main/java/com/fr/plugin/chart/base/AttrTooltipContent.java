/*
 * Keeps five items a label or tooltip may show, each an AttrTooltipFormat holding a switch and a
 * format. All five are serialised through one name-to-item map from getFormats. toJSONObject,
 * writeXML, readXML, equals and hashCode all walk that map, so a subclass that adds entries gets
 * them serialised, read and compared with no further change. clone copies the five fields only.
 */
package com.fr.plugin.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.format.AttrTooltipFormat;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a label or tooltip shows: the category, series, value, percent and changed value, each
 * with its switch and format.
 */
public class AttrTooltipContent implements Cloneable {

    public static final String XML_TAG = "AttrTooltipContent";

    /**
     * Only the value item is built with true; the other four are built with false.
     */
    private AttrTooltipFormat categoryFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat seriesFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat valueFormat = new AttrTooltipFormat(true);
    private AttrTooltipFormat percentFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat changedValueFormat = new AttrTooltipFormat(false);

    public AttrTooltipFormat getCategoryFormat() {
        return categoryFormat;
    }

    public void setCategoryFormat(AttrTooltipFormat categoryFormat) {
        this.categoryFormat = categoryFormat;
    }

    public AttrTooltipFormat getSeriesFormat() {
        return seriesFormat;
    }

    public void setSeriesFormat(AttrTooltipFormat seriesFormat) {
        this.seriesFormat = seriesFormat;
    }

    public AttrTooltipFormat getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(AttrTooltipFormat valueFormat) {
        this.valueFormat = valueFormat;
    }

    public AttrTooltipFormat getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(AttrTooltipFormat percentFormat) {
        this.percentFormat = percentFormat;
    }

    public AttrTooltipFormat getChangedValueFormat() {
        return changedValueFormat;
    }

    public void setChangedValueFormat(AttrTooltipFormat changedValueFormat) {
        this.changedValueFormat = changedValueFormat;
    }

    /**
     * @return the items of the content by their JSON / XML name, in output order; subclasses add
     * theirs
     */
    protected Map<String, AttrTooltipFormat> getFormats() {
        // A new map is built on each call, but it holds the same format objects as the fields, so
        // changing an entry's value changes this content. The linked map keeps insertion order,
        // which fixes the order of keys in JSON and of Item elements in XML.
        Map<String, AttrTooltipFormat> formats = new LinkedHashMap<String, AttrTooltipFormat>();
        formats.put("category", categoryFormat);
        formats.put("series", seriesFormat);
        formats.put("value", valueFormat);
        formats.put("percent", percentFormat);
        formats.put("changedValue", changedValueFormat);
        return formats;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        for (Map.Entry<String, AttrTooltipFormat> entry : getFormats().entrySet()) {
            jo.put(entry.getKey(), entry.getValue().toJSONObject());
        }
        return jo;
    }

    /**
     * Writes each item as &lt;Item name= enable=&gt; with its format inside.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<String, AttrTooltipFormat> entry : getFormats().entrySet()) {
            writer.startTAG("Item").attr("name", entry.getKey()).attr("enable", entry.getValue().isEnable());
            // An item with no format writes no Format element; reading it back then leaves that
            // item's format as it was.
            if (entry.getValue().getFormat() != null) {
                BaseXMLUtils.writeFormat(writer, entry.getValue().getFormat());
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * Reads the items written by writeXML; the reader stands on the &lt;AttrTooltipContent&gt;
     * element.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode() || !"Item".equals(reader.getTagName())) {
            return;
        }
        // An Item whose name is missing or not in the map finds no format and is skipped. So items
        // a subclass wrote are ignored by a content that lacks them.
        final AttrTooltipFormat format = getFormats().get(reader.getAttrAsString("name", ""));
        if (format == null) {
            return;
        }
        // A missing enable attribute keeps the item's current switch rather than forcing one.
        format.setEnable(reader.getAttrAsBoolean("enable", format.isEnable()));
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Format".equals(reader.getTagName())) {
                    format.setFormat(BaseXMLUtils.readFormat(reader));
                }
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing the maps compares the items pair by pair under the same names; the classes
        // must match exactly.
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(((AttrTooltipContent) obj).getFormats(), getFormats());
    }

    @Override
    public int hashCode() {
        return getFormats().hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each format is copied so the clone does not share items. Formats a subclass adds beyond
        // these five need copying in the subclass.
        AttrTooltipContent cloned = (AttrTooltipContent) super.clone();
        cloned.categoryFormat = (AttrTooltipFormat) categoryFormat.clone();
        cloned.seriesFormat = (AttrTooltipFormat) seriesFormat.clone();
        cloned.valueFormat = (AttrTooltipFormat) valueFormat.clone();
        cloned.percentFormat = (AttrTooltipFormat) percentFormat.clone();
        cloned.changedValueFormat = (AttrTooltipFormat) changedValueFormat.clone();
        return cloned;
    }
}
