/*
 * A series condition recording the axis position of a series. It is saved as the axisPosition
 * attribute of a nested Attr element and sent as the same text in JSON. The text comes from
 * ChartAxisPosition.getAxisPosition and is turned back by ChartAxisPosition.parse.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Series condition: which value axis (left or right) a series is drawn against.
 */
public class AttrAxisPosition extends DataSeriesCondition {

    public static final String XML_TAG = "AttrAxisPosition";

    /**
     * Defaults to the left axis, the same default readXML uses when the attribute is missing.
     */
    private ChartAxisPosition axisPosition = ChartAxisPosition.AXIS_LEFT;

    public AttrAxisPosition() {
    }

    public AttrAxisPosition(ChartAxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    public ChartAxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(ChartAxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // When axisPosition is absent, the left axis's own text is parsed, which gives the
            // same position as a new object.
            axisPosition = ChartAxisPosition.parse(reader.getAttrAsString("axisPosition", ChartAxisPosition.AXIS_LEFT.getAxisPosition()));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("axisPosition", axisPosition.getAxisPosition()).end();
        writer.end();
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("axisPosition", axisPosition.getAxisPosition());
        return jo;
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }

    @Override
    public boolean equals(Object obj) {
        // Positions are compared by reference, and hashCode uses the same field, so equal
        // conditions hash alike.
        return obj instanceof AttrAxisPosition && ((AttrAxisPosition) obj).axisPosition == axisPosition;
    }

    @Override
    public int hashCode() {
        return axisPosition.hashCode();
    }
}
