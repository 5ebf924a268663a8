/*
 * Holds a series line's width and whether a null value breaks the line. Both are read from and
 * written to one Attr element inside a VanChartAttrLine element, and sent to the browser as
 * lineWidth and connectNulls.
 */
package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;

/**
 * The line joining the points of a VanChart series: its width (0: no line) and whether a null
 * value breaks it.
 */
public class VanChartAttrLine extends DataSeriesCondition {

    public static final String XML_TAG = "VanChartAttrLine";
    private static final int DEFAULT_LINE_WIDTH = 2;

    private int lineWidth = DEFAULT_LINE_WIDTH;
    private boolean nullValueBreak = true;

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setNullValueBreak(boolean nullValueBreak) {
        this.nullValueBreak = nullValueBreak;
    }

    public boolean isNullValueBreak() {
        return nullValueBreak;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Missing attributes fall back to the defaults the fields start with: width 2 and
            // breaking on null.
            lineWidth = reader.getAttrAsInt("lineWidth", DEFAULT_LINE_WIDTH);
            nullValueBreak = reader.getAttrAsBoolean("nullValueBreak", true);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("lineWidth", lineWidth).attr("nullValueBreak", nullValueBreak).end();
        writer.end();
    }

    @Override
    public String getConditionType() {
        return "VanChartAttrLine";
    }

    /**
     * @return {lineWidth, connectNulls}
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineWidth", lineWidth);
        // The browser option is the opposite switch. Breaking on null (the default) sends
        // connectNulls false; turning breaking off sends true, so the line joins across the gap.
        jo.put("connectNulls", !nullValueBreak);
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VanChartAttrLine && ((VanChartAttrLine) obj).lineWidth == lineWidth
                && ((VanChartAttrLine) obj).nullValueBreak == nullValueBreak;
    }

    @Override
    public int hashCode() {
        // Only the width is hashed; equals compares it too, so equal lines hash alike.
        return lineWidth;
    }
}
