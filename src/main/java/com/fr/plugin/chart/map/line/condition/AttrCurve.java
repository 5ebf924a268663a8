/*
 * Holds the width, opacity and bending of a map's flow lines, reads them from and writes them to
 * one Attr child, and sends them to the page as JSON with opacity and bending turned into
 * fractions.
 */
package com.fr.plugin.chart.map.line.condition;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The flow lines of a map: their width, opacity (0 to 100) and bending (0 straight to 100).
 */
public class AttrCurve extends DataSeriesCondition {

    public static final String XML_TAG = "AttrCurve";
    private static final int DEFAULT_LINE_WIDTH = 1;
    private static final double DEFAULT_ALPHA = 100;
    private static final double DEFAULT_BENDING = 30;

    /**
     * No setter exists here, so these change from their defaults only through readXML.
     */
    private int lineWidth = DEFAULT_LINE_WIDTH;
    private double alpha = DEFAULT_ALPHA;
    private double bending = DEFAULT_BENDING;

    public int getLineWidth() {
        return lineWidth;
    }

    public double getAlpha() {
        return alpha;
    }

    public double getBending() {
        return bending;
    }

    @Override
    public String getConditionType() {
        return "AttrCurve";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineWidth", lineWidth);
        // Both percentages are divided by 100: the defaults, alpha 100 and bending 30, give
        // opacity 1.0 and curveness 0.3.
        jo.put("opacity", alpha / 100.0);
        jo.put("curveness", bending / 100.0);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Each attribute missing from the Attr tag takes its default, so a partial tag still
            // yields a full set of values.
            lineWidth = reader.getAttrAsInt("lineWidth", DEFAULT_LINE_WIDTH);
            alpha = reader.getAttrAsDouble("alpha", DEFAULT_ALPHA);
            bending = reader.getAttrAsDouble("bending", DEFAULT_BENDING);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("lineWidth", lineWidth).attr("alpha", alpha).attr("bending", bending).end();
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        // The doubles are compared with ==, so the values must match exactly to be equal.
        return obj instanceof AttrCurve && ((AttrCurve) obj).lineWidth == lineWidth
                && ((AttrCurve) obj).alpha == alpha && ((AttrCurve) obj).bending == bending;
    }

    @Override
    public int hashCode() {
        // Only lineWidth feeds the hash, which keeps equal objects hashing alike because equals
        // also compares it.
        return lineWidth;
    }
}
