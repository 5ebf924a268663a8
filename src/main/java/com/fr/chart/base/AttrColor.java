/*
 * Stores one optional colour for a data series as a series condition and converts it to XML and to
 * two JSON shapes. A null colour is left out everywhere: writeXML writes an empty Attr element,
 * and readXML then defaults the missing attribute back to null. Both JSON methods skip the key in
 * that case.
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
 * 类及子类定义为每一条数据序列定义的基本属性。每条数据序列都可以自己定义一个AttrColor。
 */
public class AttrColor extends DataSeriesCondition {

    private static final long serialVersionUID = 4943492805520879958L;
    public static final String XML_TAG = "AttrColor";
    private Color seriesColor = null;

    public AttrColor() {
    }

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    /**
     * 设置序列颜色
     **/
    public void setSeriesColor(Color color) {
        seriesColor = color;
    }

    /**
     * 返回序列颜色
     **/
    public Color getSeriesColor() {
        return seriesColor;
    }

    /**
     * 读取XML
     *
     * @param reader xml读取器
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // Only the Attr child carries data; other child tags are ignored.
            if (name.equals("Attr")) {
                this.setSeriesColor(reader.getAttrAsColor("color", null));
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer xml输出器
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        writer.startTAG("Attr");
        if (seriesColor != null) {
            // Stored as a packed RGB integer, which readXML reads back through getAttrAsColor.
            writer.attr("color", seriesColor.getRGB());
        }
        writer.end();

        writer.end();// AttrColor End.
    }

    /**
     * 判断两个对象值是否相等。
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AttrColor && ComparatorUtils.equals(seriesColor, ((AttrColor) o).seriesColor);
    }

    /**
     * 转换为json数据
     */
    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesColor != null) {
            // toJSONObject uses the key "seriesColor", whereas putVanJSONConfig writes "color"
            // into the caller's object. Both give a CSS colour string.
            jo.put("seriesColor", StableUtils.javaColorToCSSColor(seriesColor));
        }
        return jo;
    }

    @Override
    public void putVanJSONConfig(JSONObject jo, Repository repo) throws JSONException {
        if (seriesColor != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(seriesColor));
        }
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
