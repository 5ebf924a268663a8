/*
 * A series condition for a border, made of line style, colour and rounded corners, stored as
 * attributes of one Attr element. The outer tag comes from getConditionType. The readOtherAttr and
 * writeOtherAttr hooks let a subclass add its own attributes to the same element, so a subclass
 * reuses this read and write path under its own tag. For the van config, the style and the
 * rounding are reduced to a border width and a radius.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 系列或数据点的边框: 线型, 颜色, 是否圆角.
 */
public class AttrBorder extends DataSeriesCondition {

    private static final long serialVersionUID = -5197745826738442398L;
    public static final String XML_TAG = "AttrBorder";

    /**
     * Style 0 turns into a border width of 0 in the van config.
     */
    private int borderStyle = 0;
    private Color borderColor = Color.black;
    private boolean isRoundBorder = false;

    public AttrBorder() {
    }

    public AttrBorder(Color borderColor, int borderStyle) {
        this.borderColor = borderColor;
        this.borderStyle = borderStyle;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isRoundBorder() {
        return isRoundBorder;
    }

    public void setRoundBorder(boolean roundBorder) {
        this.isRoundBorder = roundBorder;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Both the outer "AttrBorder" name and the nested "Attr" name are accepted as the element
        // holding the attributes.
        if (reader.isChildNode() && "AttrBorder".equals(reader.getTagName()) || reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            this.borderStyle = reader.getAttrAsInt("borderStyle", 0);
            // Unlike the field's black default, a missing borderColor reads as null, which the
            // writers then leave out.
            this.borderColor = reader.getAttrAsColor("borderColor", null);
            this.isRoundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
            readOtherAttr(reader);
        }
    }

    protected void readOtherAttr(XMLableReader reader) {
    }

    protected void writeOtherAttr(XMLPrintWriter writer) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(getConditionType());
        writer.startTAG("Attr").attr("borderStyle", borderStyle);
        if (borderColor != null) {
            writer.attr("borderColor", borderColor);
        }
        writer.attr("isRoundBorder", isRoundBorder);
        writeOtherAttr(writer);
        writer.end();
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        // The class check keeps a subclass from equalling a plain border with the same values.
        return o instanceof AttrBorder && o.getClass() == getClass()
                && ((AttrBorder) o).borderStyle == borderStyle
                && ((AttrBorder) o).isRoundBorder == isRoundBorder
                && ComparatorUtils.equals(((AttrBorder) o).borderColor, borderColor);
    }

    @Override
    public int hashCode() {
        // Leaves out the colour, which equals also compares, so equal borders still get equal
        // hashes.
        return borderStyle * 31 + (isRoundBorder ? 1 : 0);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("borderStyle", borderStyle);
        if (borderColor != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
        }
        jo.put("isRoundBorder", isRoundBorder);
        return jo;
    }

    @Override
    public void putVanJSONConfig(JSONObject jo, Repository repo) throws JSONException {
        // Any non-zero style gives width 1, and rounding gives radius 5: style 2 with rounding
        // yields borderWidth 1 and borderRadius 5.
        jo.put("borderWidth", borderStyle == 0 ? 0 : 1);
        if (borderColor != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
        }
        jo.put("borderRadius", isRoundBorder ? 5 : 0);
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
