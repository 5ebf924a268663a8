/*
 * Models one scatter-chart point, adding an x coordinate to the inherited value, which serves as
 * y. The pair appears in tooltips, labels, scaled plot data and JSON, while hyperlinks receive
 * only y.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

/**
 * 数据点
 */
public class DataPoint4XY extends DataPoint {

    private static final long serialVersionUID = 4322535966585440338L;
    private double x = 0;

    public String getType() {
        return "DataPoint4XY";
    }

    public void setX(double d) {
        x = d;
    }

    public double getX() {
        return x;
    }

    public String createHotTooltip(AttrContents contents) {

        String tooltip = "";
        if (contents != null && StringUtils.isNotEmpty(contents.getSeriesLabel())) {

            String label = contents.getSeriesLabel();
            String seriesName = getSeriesName();

            // Only a ${VALUE} placeholder fills the tooltip; otherwise it stays empty but is still
            // stored. With series S, x 1 and y 2 the text is S, a line break, then "<x> ,<y>" with
            // the space before the comma.
            if (containsPara(label, "${VALUE}")) {
                if (StringUtils.isNotEmpty(seriesName)) {
                    tooltip += seriesName + AttrContents.RelineSeparation;
                }
                tooltip += (this.getValueParaString(getX(), contents));
                tooltip += (" ,");
                tooltip += (this.getValueParaString(this.getValue(), contents));
            }


            this.setTooltip(tooltip);

        }
        return tooltip;
    }

    public ParameterProvider[] getParameters4Labels(AttrContents contents) {

        return new Parameter[]{new Parameter("Series", this.getSeriesName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("Value", getValueParaString(getX(), contents) + " " + getValueParaString(this.getValue(), contents))};

    }

    /**
     * 图表返回Hyperlink的paras
     *
     * @return ParameterMapNameSpace Hyperlink的paras
     */
    public NameSpace getParas4Hyperlink() {

        return ParameterMapNameSpace.create(
                new ParameterProvider[]{new Parameter("SERIES", getSeriesOriginalName()),

                        new Parameter("VALUE", new Double(this.getValue()))});

    }

    public boolean equals(Object obj) {
        // x is compared exactly with ==, and the inherited fields must match as well.
        return obj instanceof DataPoint4XY && this.x == ((DataPoint4XY) obj).x && super.equals(obj);
    }

    protected void putValueData(JSONObject jo, double width_scale, double height_scale)
            throws JSONException {
        // Both coordinates are divided by their plot scale, e.g. y 50 with height_scale 10 gives
        // 5; a null value becomes "-".
        jo.put("x", x / width_scale);
        jo.put("y", this.isValueIsNull() ? "-" : this.getValue() / height_scale);
    }

    public JSONObject toJSONObject(Repository jt)
            throws JSONException {
        JSONObject jo = super.toJSONObject(jt);
        // Unlike putValueData, the JSON keeps x unscaled.
        jo.put("x", x);
        return jo;
    }
}
