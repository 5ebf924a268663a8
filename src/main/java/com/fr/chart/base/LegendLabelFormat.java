/*
 * Holds how legend labels are formatted: either a shared number Format or a VanChartHtmlLabel
 * formatter, chosen by commonValueFormat. writeXML stores the flag and then only the active
 * formatter. readXML takes one child element per call and restores the flag, the Format or the
 * HtmlLabel. addToJSONObject adds the active formatter to a chart option object.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.plugin.chart.base.VanChartHtmlLabel;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.text.Format;

/**
 * 存储legend中label信息
 */
public class LegendLabelFormat implements XMLReadable, Cloneable, Serializable {
    private Format format;
    private VanChartHtmlLabel htmlLabel;

    //是否使用通用数值格式，否则使用htmlLabel
    private boolean commonValueFormat = true;

    public LegendLabelFormat() {
        // The default html formatter is a JavaScript function that returns its this value.
        this("function(){ return this; }");
    }

    public LegendLabelFormat(String formatter) {
        htmlLabel = new VanChartHtmlLabel(formatter);
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public VanChartHtmlLabel getHtmlLabel() {
        return htmlLabel;
    }

    public void setHtmlLabel(VanChartHtmlLabel htmlLabel) {
        this.htmlLabel = htmlLabel;
    }

    public boolean isCommonValueFormat() {
        return commonValueFormat;
    }

    public void setCommonValueFormat(boolean commonValueFormat) {
        this.commonValueFormat = commonValueFormat;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LegendLabelFormat");
        // The flag is written first, and only the formatter it selects follows; the inactive one
        // is not written.
        writer.startTAG("IsCommon").attr("commonValueFormat", isCommonValueFormat()).end();
        if (isCommonValueFormat()) {
            if (this.getFormat() != null) {
                BaseXMLUtils.writeFormat(writer, this.getFormat());
            }
        } else if (this.getHtmlLabel() != null) {
            this.getHtmlLabel().writeXML(writer);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("IsCommon".equals(tagName)) {
                // A missing attribute reads as true, matching the field default.
                this.setCommonValueFormat(reader.getAttrAsBoolean("commonValueFormat", true));
            }
            // Format and HtmlLabel are read whatever the flag says, so the flag alone decides
            // which one is used later.
            if (ComparatorUtils.equals(tagName, "Format")) {
                this.setFormat(BaseXMLUtils.readFormat(reader));
            } else if (ComparatorUtils.equals(tagName, "HtmlLabel")) {
                this.setHtmlLabel((VanChartHtmlLabel) reader.readXMLObject(new VanChartHtmlLabel()));
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The Format and the html label are replaced with clones so that changes to the copy do
        // not reach this object.
        LegendLabelFormat cloned = (LegendLabelFormat) super.clone();
        cloned.setCommonValueFormat(this.isCommonValueFormat());
        if (this.getFormat() != null) {
            cloned.setFormat((Format) this.getFormat().clone());
        }
        cloned.setHtmlLabel((VanChartHtmlLabel)this.getHtmlLabel().clone());
        return cloned;
    }

    public void addToJSONObject(JSONObject jo) throws JSONException {
        // In common mode with no Format, nothing is added, so any formatter key already in jo
        // stays as it is.
        if (this.isCommonValueFormat()) {
            if (this.format != null) {
                jo.put("formatter", ToJSONUtils.getFormatFunction(this.format));
            }
        } else {
            getHtmlLabel().addToJSONObject(jo);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal when Format, html label and the common-format flag all match pairwise.
        return o instanceof LegendLabelFormat
                && ComparatorUtils.equals(((LegendLabelFormat) o).getFormat(), this.getFormat())
                && ComparatorUtils.equals(((LegendLabelFormat) o).getHtmlLabel(), this.getHtmlLabel())
                && ComparatorUtils.equals(((LegendLabelFormat) o).isCommonValueFormat(), this.isCommonValueFormat());
    }
}
