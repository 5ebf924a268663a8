/*
 * A series condition holding one opacity value. It is written as a nested Attr element, stored
 * under "alpha" in the plain JSON and under "opacity" in the van config.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 系列或数据点的透明度, 0 全透明, 1 不透明.
 */
public class AttrAlpha extends DataSeriesCondition {

    private static final long serialVersionUID = -2547003406387207455L;
    public static final String XML_TAG = "AttrAlpha";

    private float alpha = 1.0f;

    public AttrAlpha() {
    }

    public AttrAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing alpha attribute reads as 1.0, so an empty Attr element gives a fully
            // opaque series.
            this.alpha = reader.getAttrAsFloat("alpha", 1.0f);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Written as an AttrAlpha element with a nested Attr element, the shape readXML expects as
        // a child.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alpha", alpha).end();
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttrAlpha && ((AttrAlpha) o).alpha == alpha;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(alpha);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        return new JSONObject().put("alpha", alpha);
    }

    @Override
    public void putVanJSONConfig(JSONObject jo, Repository repo) throws JSONException {
        // The van config carries the same value, but under "opacity" rather than "alpha".
        jo.put("opacity", alpha);
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
