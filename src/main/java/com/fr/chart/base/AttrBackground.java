/*
 * A series condition holding an optional fill background. A null background is allowed and is
 * simply left out of the XML and of both JSON forms. Reading takes the background from a
 * Background child element, and clone copies it so the clone can be changed separately.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 系列或数据点的填充背景.
 */
public class AttrBackground extends DataSeriesCondition {

    private static final long serialVersionUID = 3425627447282375041L;
    public static final String XML_TAG = "AttrBackground";

    /**
     * May be null; the constructor without arguments leaves it unset.
     */
    private Background seriesBackground;

    public AttrBackground() {
    }

    public AttrBackground(Background background) {
        this.seriesBackground = background;
    }

    public void setSeriesBackground(Background background) {
        this.seriesBackground = background;
    }

    public Background getSeriesBackground() {
        return seriesBackground;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            // Only a child named Background is read; any other child is ignored.
            this.seriesBackground = BaseXMLUtils.readBackground(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // With no background the element is written empty, so reading it into a new condition
        // leaves the background null.
        if (seriesBackground != null) {
            BaseXMLUtils.writeBackground(writer, seriesBackground);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttrBackground && ComparatorUtils.equals(((AttrBackground) o).seriesBackground, seriesBackground);
    }

    @Override
    public int hashCode() {
        // A null background hashes to 0 instead of failing.
        return seriesBackground == null ? 0 : seriesBackground.hashCode();
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesBackground != null) {
            jo.put("seriesBackground", seriesBackground.toJSONObject(repo));
        }
        return jo;
    }

    @Override
    public void putVanJSONConfig(JSONObject jo, Repository repo) throws JSONException {
        if (seriesBackground != null) {
            // The plain JSON uses the key "seriesBackground" and the van config uses "background";
            // both omit the key when no background is set.
            jo.put("background", seriesBackground.toJSONObject(repo));
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AttrBackground cloned = (AttrBackground) super.clone();
        if (seriesBackground != null) {
            cloned.seriesBackground = (Background) seriesBackground.clone();
        }
        return cloned;
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
