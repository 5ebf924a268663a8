/*
 * A series condition holding the bubble size limits. It writes them into plot-option JSON as
 * minSize, maxSize and displayNegative, and saves them as attributes of an Attr child inside its
 * VanChartAttrBubble element. toJSONObject(Repository) builds a new object and fills it through
 * the two-argument form, which can also add the same keys to an object that already exists.
 */
package com.fr.plugin.chart.bubble.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.chart.base.DataSeriesCondition;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The bubbles of a series: the diameters of the smallest and the largest value, and whether
 * negative values show.
 */
public class VanChartAttrBubble extends DataSeriesCondition {

    public static final String XML_TAG = "VanChartAttrBubble";
    /**
     * By default the smallest value gets diameter 0 and the largest gets 60.
     */
    private static final double DEFAULT_MIN_DIAMETER = 0;
    private static final double DEFAULT_MAX_DIAMETER = 60;

    private double minDiameter = DEFAULT_MIN_DIAMETER;
    private double maxDiameter = DEFAULT_MAX_DIAMETER;
    private boolean displayNegative = true;

    /**
     * Puts the bubble sizes into the plot options.
     */
    public void toJSONObject(JSONObject jo, Repository repository) throws JSONException {
        jo.put("minSize", minDiameter);
        jo.put("maxSize", maxDiameter);
        jo.put("displayNegative", displayNegative);
    }

    public double getMinDiameter() {
        return minDiameter;
    }

    public double getMaxDiameter() {
        return maxDiameter;
    }

    public boolean isDisplayNegative() {
        return displayNegative;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only the Attr child carries data; other nodes are ignored, and attributes missing from
        // it fall back to the defaults.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            minDiameter = reader.getAttrAsDouble("minDiameter", DEFAULT_MIN_DIAMETER);
            maxDiameter = reader.getAttrAsDouble("maxDiameter", DEFAULT_MAX_DIAMETER);
            displayNegative = reader.getAttrAsBoolean("displayNegative", true);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("minDiameter", minDiameter).attr("maxDiameter", maxDiameter)
                .attr("displayNegative", displayNegative).end();
        writer.end();
    }

    @Override
    public String getConditionType() {
        // The condition type string is the same text as XML_TAG.
        return "VanChartAttrBubble";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        toJSONObject(jo, repository);
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VanChartAttrBubble && ((VanChartAttrBubble) obj).minDiameter == minDiameter
                && ((VanChartAttrBubble) obj).maxDiameter == maxDiameter && ((VanChartAttrBubble) obj).displayNegative == displayNegative;
    }

    @Override
    public int hashCode() {
        // The hash truncates maxDiameter, so 60.7 gives 60. equals compares all three fields
        // exactly.
        return (int) maxDiameter;
    }
}
