/*
 * Holds the formatter text of a label plus optional HTML width and height, writes them into the
 * label's browser JSON, and round-trips them through XML as an HtmlLabel element with attributes
 * and a content child. readXML handles the element's attributes and its content child in separate
 * branches: the attributes set the layout, and the child sets the text. A shallow clone is enough
 * because every field is a String or a boolean.
 */
package com.fr.plugin.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A label written as an HTML / JavaScript formatter (a function body the browser runs for each
 * label), with its size when it is to be laid out as HTML.
 */
public class VanChartHtmlLabel implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "HtmlLabel";

    private String customText = StringUtils.EMPTY;
    private boolean useHtml = false;
    private String width = StringUtils.EMPTY;
    private String height = StringUtils.EMPTY;

    public VanChartHtmlLabel() {
    }

    public VanChartHtmlLabel(String customText) {
        this.customText = customText;
    }

    public String getCustomText() {
        return customText;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Puts the formatter (and HTML layout) into the label's JSON.
     */
    public void addToJSONObject(JSONObject jo) throws JSONException {
        // An empty or null text adds no "formatter" key at all.
        if (StringUtils.isNotEmpty(customText)) {
            jo.put("formatter", customText);
        }
        // useHtml is always written; width and height are written only when useHtml is true and
        // they are non-empty. For example, useHtml false with width "80" writes no labelWidth.
        jo.put("useHtml", useHtml);
        if (useHtml) {
            if (StringUtils.isNotEmpty(width)) {
                jo.put("labelWidth", width);
            }
            if (StringUtils.isNotEmpty(height)) {
                jo.put("labelHeight", height);
            }
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to the field defaults: false and empty strings.
            useHtml = reader.getAttrAsBoolean("isUseHtml", false);
            width = reader.getAttrAsString("width", StringUtils.EMPTY);
            height = reader.getAttrAsString("height", StringUtils.EMPTY);
        } else if (reader.isChildNode() && "content".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            // A content element with no text leaves customText empty rather than null, so
            // addToJSONObject and hashCode see an empty string.
            customText = text == null ? StringUtils.EMPTY : text;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Width and height are saved even when useHtml is false, so a round trip keeps them.
        writer.startTAG(XML_TAG).attr("isUseHtml", useHtml).attr("width", width).attr("height", height);
        writer.startTAG("content").textNode(customText).end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VanChartHtmlLabel
                && ComparatorUtils.equals(((VanChartHtmlLabel) obj).customText, customText)
                && ((VanChartHtmlLabel) obj).useHtml == useHtml
                && ComparatorUtils.equals(((VanChartHtmlLabel) obj).width, width)
                && ComparatorUtils.equals(((VanChartHtmlLabel) obj).height, height);
    }

    @Override
    public int hashCode() {
        // Only customText feeds the hash. Labels that differ only in useHtml or size share a hash,
        // and equals still tells them apart.
        return customText == null ? 0 : customText.hashCode();
    }
}
