/*
 * Stores whether a series line is drawn as a curve. It is saved as an isCurve attribute on a
 * nested Attr element inside AttrCurveLine and sent to JSON under the same key.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 设置数据series的线条是否为曲线
 */
public class AttrCurveLine extends DataSeriesCondition {

    public static final String XML_TAG = "AttrCurveLine";
    private boolean isCurve = false;

    public AttrCurveLine() {
    }

    /**
     * 构造函数
     *
     * @param appearance 序列是否为曲线
     */
    public AttrCurveLine(boolean appearance) {
        this.isCurve = appearance;
    }

    /**
     * 设置序列线条是否为曲线
     *
     * @param isCurve 序列是否为曲线
     */
    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    /**
     * 返回序列是否为曲线
     *
     * @return 返回序列是否为曲线
     */
    public boolean isCurve() {
        return this.isCurve;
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
            if (name.equals("Attr")) {
                // A missing attribute reads as false, the same as a new instance.
                this.setCurve(reader.getAttrAsBoolean("isCurve", false));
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
        writer.startTAG("AttrCurveLine");
        // The outer tag is the literal "AttrCurveLine", equal to XML_TAG, which getConditionType
        // also returns.
        writer.startTAG("Attr").attr("isCurve", isCurve).end();
        writer.end();
    }

    /**
     * 比较则两个AttrCurveLine对象是否相同
     */
    @Override
    public boolean equals(Object o) {
        // Equality depends only on the curve flag.
        return o instanceof AttrCurveLine && ((AttrCurveLine) o).isCurve == this.isCurve;
    }


    /**
     * 转换为json数据
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("isCurve", this.isCurve);
        return jo;
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
