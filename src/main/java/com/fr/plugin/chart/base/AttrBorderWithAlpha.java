/*
 * Adds an opacity to the border setting. The value travels with the inherited border in its XML
 * attributes, in equality checks and, under "alpha", in the browser JSON.
 */
package com.fr.plugin.chart.base;

import com.fr.chart.base.AttrBorder;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 带透明度的边框.
 */
public class AttrBorderWithAlpha extends AttrBorder {

    private static final long serialVersionUID = 2165312512237616474L;
    public static final String XML_TAG = "AttrBorderWithAlpha";

    /**
     * Starts fully opaque at 1.0. This is also the value used when the XML has no alpha attribute.
     */
    private float alpha = 1.0f;

    public AttrBorderWithAlpha() {
    }

    public AttrBorderWithAlpha(Color borderColor, int borderStyle, float alpha) {
        super(borderColor, borderStyle);
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * These are hooks of the inherited reader and writer, so alpha is stored as an attribute
     * beside the border's own attributes.
     */
    @Override
    protected void readOtherAttr(XMLableReader reader) {
        this.alpha = reader.getAttrAsFloat("alpha", 1.0f);
    }

    @Override
    protected void writeOtherAttr(XMLPrintWriter writer) {
        writer.attr("alpha", alpha);
    }

    @Override
    public boolean equals(Object o) {
        // The inherited border comparison runs first, then the alpha is compared as an exact
        // float.
        return super.equals(o) && ((AttrBorderWithAlpha) o).alpha == alpha;
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        return super.toJSONObject(repo).put("alpha", alpha);
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
