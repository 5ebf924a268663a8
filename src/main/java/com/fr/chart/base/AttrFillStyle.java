/*
 * Describes how a series is filled: a colour style code, an ordered list of colours, a preset
 * style name and a custom-style flag. getColorIndex cycles through the list so that any number of
 * items can be coloured. readXML handles one child per call. It accepts an older Attr element with
 * a start and an end colour, as well as the AFStyle, FillStyleName, isCustomFillStyle and
 * ColorList elements that writeXML produces. toJSONObject sends the raw style code and colours,
 * while changedAttrToJSONObject converts the code to a string and prefers the colours of a
 * registered preset.
 */
package com.fr.chart.base;

import com.fr.base.ChartPreStyleConfig;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class AttrFillStyle extends DataSeriesCondition {

    private static final long serialVersionUID = 3618157424711826953L;

    public static final String XML_TAG = "AttrFillStyle";
    // 颜色填充样式 
    private int colorStyle = 0;
    // 颜色列表
    private List<Color> colorList = new ArrayList<Color>();
    // 填充风格名称 
    private String fillStyleName = "";
    // 是否为自定义风格
    private boolean isCustomFillStyle = false;

    /**
     * 是否为自定义风格
     *
     * @return true, 是
     */
    public boolean isCustomFillStyle() {
        return isCustomFillStyle;
    }

    /**
     * 设置是否为自定义风格
     *
     * @param isCustomFillStyle true, 是
     */
    public void setCustomFillStyle(boolean isCustomFillStyle) {
        this.isCustomFillStyle = isCustomFillStyle;
    }

    /**
     * 设置填充风格名称
     *
     * @param name 填充风格名称
     */
    public void setFillStyleName(String name) {
        this.fillStyleName = name;
    }

    /**
     * 返回填充风格名称
     *
     * @return 填充风格名称
     */
    public String getFillStyleName() {
        return fillStyleName;
    }

    /**
     * 设置填充样式
     *
     * @param colorStyle 填充样式
     */
    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    /**
     * 返回填充样式
     *
     * @return 填充样式
     */
    public int getColorStyle() {
        return this.colorStyle;
    }

    /**
     * 返回list中下标为i的颜色
     *
     * @param i 下标
     * @return 颜色
     */
    public Color getColorIndex(int i) {
        // Indexes wrap around the list: with three colours, i = 5 gives 5 % 3 = 2, the third
        // colour. Negative indexes give white. For i ≥ 0 the list must not be empty, since a size
        // of 0 makes the modulo throw ArithmeticException.
        if (i >= 0) {
            return colorList.get(i % colorList.size());
        } else {
            return Color.white;
        }
    }

    /**
     * 清空颜色列表
     */
    public void clearColors() {
        colorList.clear();
    }

    /**
     * 返回颜色列表的大小
     *
     * @return 颜色列表大小
     */
    public int getColorSize() {
        return colorList.size();
    }

    /**
     * 判断颜色列表是否为空
     *
     * @return 是否为空
     */
    public boolean colorListIsEmpty() {
        return colorList.isEmpty();
    }

    /**
     * 添加一项颜色
     *
     * @param color 颜色
     */
    public void addFillColor(Color color) {
        colorList.add(color);
    }

    /**
     * 返回颜色列表
     *
     * @return 颜色列表
     */
    public List getColorList() {
        // Returns the live list, so changes made through it affect this object.
        return this.colorList;
    }

    /**
     * 设置颜色列表
     *
     * @param list 填充颜色列表
     */
    public void setColorList(List<Color> list) {
        this.colorList = list;
    }


    /**
     * 转换为json数据
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("colorStyle", colorStyle);
        // Null entries are skipped, so the array can be shorter than the list; an empty list
        // leaves colorList out entirely.
        if (!colorList.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (int i = 0, size = colorList.size(); i < size; i++) {
                Color color = colorList.get(i);
                if (color != null) {
                    ja.put(StableUtils.javaColorToCSSColor(color));
                }
            }
            jo.put("colorList", ja);
        }
        return jo;
    }

    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The integer style is turned into its string form here, unlike toJSONObject, which sends
        // the number.
        jo.put("colorStyle", ChartUtils.getColorStyleString(colorStyle));
        // A name registered in ChartPreStyleConfig wins: its defined colours are sent and the
        // explicit list is ignored. Only an unregistered name falls back to colorList.
        if (ChartPreStyleConfig.getInstance().containsName(fillStyleName)) {
            jo.put("definedColors", ChartUtils.getDefinedColorsByName(fillStyleName));
        } else if (!colorList.isEmpty()) {
            JSONArray ja = new JSONArray();
            for (int i = 0, size = colorList.size(); i < size; i++) {
                Color color = colorList.get(i);
                if (color != null) {
                    ja.put(StableUtils.javaColorToCSSColor(color));
                }
            }
            jo.put("colorList", ja);
        }
        return jo;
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
                //获得旧的数据,即起始
                Color beginColor = reader.getAttrAsColor("startColor", null);
                //获得旧的数据,即结束
                Color endColor = reader.getAttrAsColor("endColor", null);
                //以及颜色样式（普通单一渐变）
                this.colorList.clear();
                // The list was just cleared, so the older format starts from style 0. Only when
                // both start and end colours exist are they added, start first, and the style set
                // to 2.
                this.setColorStyle(0);
                if (beginColor != null && endColor != null) {
                    this.colorList.add(beginColor);
                    this.colorList.add(endColor);
                    this.setColorStyle(2);
                }
            } else if (ComparatorUtils.equals("AFStyle", name)) {
                // Defaults to 0 when the attribute is missing.
                this.setColorStyle(reader.getAttrAsInt("colorStyle", 0));
            } else if (ComparatorUtils.equals("FillStyleName", name)) {
                this.setFillStyleName(reader.getAttrAsString("fillStyleName", ""));
            } else if (ComparatorUtils.equals("isCustomFillStyle", name)) {
                this.setCustomFillStyle(reader.getAttrAsBoolean("isCustomFillStyle", false));
            } else if (ComparatorUtils.equals("ColorList", name)) {
                // Each OColor child is appended to the current list without clearing it first, and
                // a missing colvalue reads as white.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals(reader.getTagName(), "OColor")) {
                            Color color = reader.getAttrAsColor("colvalue", Color.white);
                            addFillColor(color);
                        }
                    }
                });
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
        writer.startTAG("AFStyle").attr("colorStyle", this.colorStyle).end();
        writer.startTAG("FillStyleName").attr("fillStyleName", fillStyleName).end();
        writer.startTAG("isCustomFillStyle").attr("isCustomFillStyle", isCustomFillStyle).end();
        if (!this.colorList.isEmpty()) {
            writer.startTAG("ColorList");
            for (int i = 0, size = this.colorList.size(); i < size; i++) {
                writer.startTAG("OColor");
                Color color = this.colorList.get(i);
                // A null colour writes an OColor element without colvalue, which readXML turns
                // into white, so nulls come back as white after a round trip.
                if (color != null) {
                    writer.attr("colvalue", color.getRGB());
                }
                writer.end();
            }
            writer.end();

        }
        writer.end();
    }

    /**
     * 判断两个AttrFillStyle是否相等.
     */
    @Override
    public boolean equals(Object o) {
        // The colour lists, the style name, the style code and the custom flag must all match.
        return o instanceof AttrFillStyle
                && ComparatorUtils.equals(colorList, ((AttrFillStyle) o).colorList)
                && ComparatorUtils.equals(fillStyleName, ((AttrFillStyle) o).fillStyleName)
                && this.colorStyle == ((AttrFillStyle) o).colorStyle
                && this.isCustomFillStyle() == ((AttrFillStyle) o).isCustomFillStyle();
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
