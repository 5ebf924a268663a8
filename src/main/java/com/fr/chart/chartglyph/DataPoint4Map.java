/*
 * Models one map-chart area point, carrying the layer it belongs to, whether it links to a next
 * layer and by what names, the area's titled values and an optional glyph drawn over the area. The
 * area values drive the hover tooltip, whose lines depend on which placeholders the series label
 * contains, while the label and hyperlink parameters use the inherited category, series and value.
 * Serialization adds the layer fields and writes the area values and the combined glyph only when
 * they are set.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

import java.awt.Graphics;

/**
 * 数据点
 */
public class DataPoint4Map extends DataPoint {

    private static final long serialVersionUID = 7053559474060847835L;
    private boolean hasNextTo = false;

    private String nameLayerTo = "";
    private String nameFrom = "";
    private int layerIndex = 0;
    private MapAreaValue areaValue;
    /**
     * Optional chart drawn over this area by drawCombine; when it is null, or has no plot glyph,
     * nothing extra is drawn.
     */
    private ChartGlyph combineGlyph;

    public String getType() {
        return "DataPoint4Map";
    }

    public void setHasNextTo(boolean flag) {
        hasNextTo = flag;
    }

    public boolean isHasNextTo() {
        return hasNextTo;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setNameLayerTo(String name) {
        nameLayerTo = name;
    }

    public String getNameLayerTo() {
        return nameLayerTo;
    }

    public void setAreaValue(MapAreaValue areaValue) {
        this.areaValue = areaValue;
    }

    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    public void setNameFrom(String name) {
        nameFrom = name;
    }

    public String getNameFrom() {
        return nameFrom;
    }

    public void setCombineGlyph(ChartGlyph combineGlyph) {
        this.combineGlyph = combineGlyph;
    }

    public ChartGlyph getCombineGlyph() {
        return this.combineGlyph;
    }

    public void drawCombine(Graphics g, int ch) {
        if (combineGlyph != null && combineGlyph.getPlotGlyph() != null) {
            // The plot is laid out within the glyph's own bounds right before drawing, so its
            // geometry always follows the current bounds.
            ChartGlyphLayout.plotDoLayout(combineGlyph.getBounds(), combineGlyph, ch);
            combineGlyph.getPlotGlyph().draw(g, ch);
        }
    }

    /**
     * 图表返回Hyperlink的paras
     *
     * @return ParameterMapNameSpace Hyperlink的paras
     */
    public NameSpace getParas4Hyperlink() {
        // AREA_VALUE and VALUE both carry the point's value, and AREA_NAME uses the original
        // category name.
        return ParameterMapNameSpace.create(new ParameterProvider[]{new Parameter("AREA_NAME", getCategoryOriginalName()), new Parameter("AREA_VALUE", new Double(getValue())),
                new Parameter("BR", AttrContents.RelineSeparation), new Parameter("VALUE", new Double(getValue()))

        });
    }

    public ParameterProvider[] getParameters4Labels(AttrContents contents) {

        return new Parameter[]{new Parameter("Category", getCategoryOriginalName()),
                new Parameter("Series", this.getSeriesName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("PERCENT", getPercentParaString(contents)),
                new Parameter("Value", getValueParaString(this.getValue(), contents))};

    }

    public String createHotTooltip(AttrContents contents) {

        // Without area values there is nothing to list, so the tooltip is empty and the stored
        // tooltip is left unchanged.
        if (areaValue == null) {
            return "";
        }
        boolean is_cat = false;
        String tooltip = "";
        if (contents != null && StringUtils.isNotEmpty(contents.getSeriesLabel())) {

            String label = contents.getSeriesLabel();
            // A ${PERCENT} placeholder turns the second title line into a percent line when values
            // are shown.
            is_cat = containsPara(label, "${PERCENT}");


            // The category name always heads the tooltip once a label is set, so a label with
            // neither placeholder yields just that line.
            tooltip += this.getCategoryOriginalName() + AttrContents.RelineSeparation;


            if (containsPara(label, "${VALUE}")) {
                if (!areaValue.isTitleValueNull()) {
                    int size = areaValue.titleValueSize();
                    for (int i = 0; i < size; i++) {
                        MapTitleValue titleValue = areaValue.getTitleValue(i);
                        if (i == 0) {
                            // Worked case with titles A=10 and B=20 and a label holding both
                            // ${VALUE} and ${PERCENT}: line one is A with its formatted value,
                            // line two repeats title A with the localized suffix and the percent,
                            // so B's value is not shown; entries from the third on print their raw
                            // value unformatted.
                            tooltip += titleValue.getTitle() + " : " + this.getValueParaString(titleValue.getValue(), contents);
                        } else if (i == 1 && is_cat) {
                            //如果开启了显示百分比则第二个标签显示百分比
                            MapTitleValue firstTitle = areaValue.getTitleValue(0);
                            tooltip += firstTitle.getTitle() + Inter.getLocText("Fine-Engine_Chart_StyleFormat_Currency") + " : " + this.getPercentParaString(contents);
                        } else {
                            tooltip += titleValue.getTitle() + " : " + titleValue.getValue();
                        }
                        tooltip += AttrContents.RelineSeparation;

                    }
                }
            } else if (containsPara(label, "${PERCENT}") && !areaValue.isTitleValueNull()) {
                //开启显示百分比没开启值
                int size = areaValue.titleValueSize();
                // Percent without value: the first title gets the localized suffix and the percent
                // in place of its value, and the rest keep their raw values.
                for (int i = 0; i < size; i++) {
                    MapTitleValue titleValue = areaValue.getTitleValue(i);
                    if (i == 0) {
                        //开启百分比按照原来形式选取标签第一个标签变成 标签+百分比,其它的标签值还是不变
                        tooltip += (titleValue.getTitle() + Inter.getLocText("Fine-Engine_Chart_StyleFormat_Currency") + " : " + this.getPercentParaString(contents));
                    } else {
                        tooltip += titleValue.getTitle() + " : " + titleValue.getValue();
                    }
                    tooltip += AttrContents.RelineSeparation;
                }
            }


            // The result is stored on the point as well as returned, but only on this path where a
            // label is set.
            this.setTooltip(tooltip);

        }
        return tooltip;
    }

    public JSONObject toJSONObject(Repository jt)
            throws JSONException {
        JSONObject jo = super.toJSONObject(jt);
        jo.put("hasNextTo", this.hasNextTo);
        jo.put("nameLayerTo", this.getNameLayerTo());
        jo.put("nameFrom", this.nameFrom);
        jo.put("layerIndex", this.layerIndex);
        // areaValue and combineGlyph are optional, and their keys are left out when null.
        if (this.areaValue != null) {
            jo.put("areaValue", this.areaValue.toJSONObject());
        }
        if (this.combineGlyph != null) {
            jo.put("combineGlyph", this.combineGlyph.toJSONObject(jt));
        }
        return jo;
    }
}
