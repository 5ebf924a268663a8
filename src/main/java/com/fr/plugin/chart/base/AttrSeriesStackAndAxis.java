/*
 * Holds which x and y axis a series is plotted on and whether it stacks, by value or by percent.
 * It moves those four values between XML and the JSON the browser chart reads. In XML they sit as
 * attributes of one Attr element inside an AttrSeriesStackAndAxis element. Series stacked on the
 * same y axis get the same stack key, so stacks form per axis.
 */
package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;

/**
 * Which x and y axis a series is drawn against, and whether it is stacked (by value or by
 * percent) on the series of the same axis.
 */
public class AttrSeriesStackAndAxis extends DataSeriesCondition {

    public static final String XML_TAG = "AttrSeriesStackAndAxis";

    private int xAxisIndex;
    private int yAxisIndex;
    private boolean stacked;
    private boolean percentStacked;

    public void setXAxisIndex(int xAxisIndex) {
        this.xAxisIndex = xAxisIndex;
    }

    public int getXAxisIndex() {
        return xAxisIndex;
    }

    public void setYAxisIndex(int yAxisIndex) {
        this.yAxisIndex = yAxisIndex;
    }

    public int getYAxisIndex() {
        return yAxisIndex;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setPercentStacked(boolean percentStacked) {
        this.percentStacked = percentStacked;
    }

    public boolean isPercentStacked() {
        return percentStacked;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only the Attr child is read. A missing attribute falls back to axis 0 and no stacking,
        // the same values as the field defaults.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            xAxisIndex = reader.getAttrAsInt("xAxisIndex", 0);
            yAxisIndex = reader.getAttrAsInt("yAxisIndex", 0);
            stacked = reader.getAttrAsBoolean("stacked", false);
            percentStacked = reader.getAttrAsBoolean("percentStacked", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("xAxisIndex", xAxisIndex).attr("yAxisIndex", yAxisIndex)
                .attr("stacked", stacked).attr("percentStacked", percentStacked).end();
        writer.end();
    }

    @Override
    public String getConditionType() {
        return "AttrSeriesStackAndAxis";
    }

    /**
     * @return {xAxis, yAxis, stacked: the stack's key (the y axis) or absent, stackByPercent}
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("xAxis", xAxisIndex);
        jo.put("yAxis", yAxisIndex);
        if (stacked || percentStacked) {
            // Percent stacking needs a stack key too, so either switch adds one. The key comes
            // from the y axis alone: two stacked series on y axis 1 both get "stack1" and pile up
            // together, while one on y axis 0 gets "stack0". With both switches off the key is
            // left out.
            jo.put("stack", "stack" + yAxisIndex);
        }
        jo.put("stackByPercent", percentStacked);
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AttrSeriesStackAndAxis && ((AttrSeriesStackAndAxis) obj).xAxisIndex == xAxisIndex
                && ((AttrSeriesStackAndAxis) obj).yAxisIndex == yAxisIndex && ((AttrSeriesStackAndAxis) obj).stacked == stacked
                && ((AttrSeriesStackAndAxis) obj).percentStacked == percentStacked;
    }

    @Override
    public int hashCode() {
        // Only the y axis is hashed; equals also compares it, so equal objects always hash alike.
        return yAxisIndex;
    }
}
