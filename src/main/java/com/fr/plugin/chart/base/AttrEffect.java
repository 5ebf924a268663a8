/*
 * Keeps an on/off switch and a period as a series condition. It carries them unchanged through the
 * XML form (an Attr child node under the AttrEffect tag), the JSON sent to the browser, and
 * equality checks.
 */
package com.fr.plugin.chart.base;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Series condition: the ripple (flash) animation of markers, on or off, with its period in
 * seconds.
 */
public class AttrEffect extends DataSeriesCondition {

    public static final String XML_TAG = "AttrEffect";
    /**
     * This default serves both the no-argument constructor and readXML when the period attribute
     * is missing.
     */
    private static final double DEFAULT_PERIOD = 3.2;

    private boolean enabled = false;
    private double period = DEFAULT_PERIOD;

    public AttrEffect() {
    }

    /**
     * Sets only the period; the effect stays off until setEnabled(true) is called.
     */
    public AttrEffect(double period) {
        this.period = period;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getPeriod() {
        return period;
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only the Attr child node carries values and other nodes are ignored. Missing attributes
        // fall back to off and the default period.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            enabled = reader.getAttrAsBoolean("enabled", false);
            period = reader.getAttrAsDouble("period", DEFAULT_PERIOD);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("enabled", enabled).attr("period", period).end();
        writer.end();
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("enabled", enabled);
        jo.put("period", period);
        return jo;
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }

    @Override
    public boolean equals(Object obj) {
        // Periods are compared with ==, so 3.2 and 3.2000001 count as different effects. hashCode
        // combines the same two fields, so equal effects hash alike.
        return obj instanceof AttrEffect && ((AttrEffect) obj).enabled == enabled && ((AttrEffect) obj).period == period;
    }

    @Override
    public int hashCode() {
        return Boolean.valueOf(enabled).hashCode() ^ Double.valueOf(period).hashCode();
    }
}
