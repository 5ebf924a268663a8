/*
 * Models one bubble-chart point that adds an x coordinate and a bubble size to the inherited
 * value, which serves as y. The three numbers feed the label parameters, the hyperlink parameters,
 * the scaled plot data and the serialized JSON, and both extra fields take part in equality.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

/**
 * 数据点
 */
public class DataPoint4Bubble extends DataPoint {

    private static final long serialVersionUID = -3128970486581201032L;
    private double sizeValue = 0;
    private double x = 0;

    public void setSizeValue(double sizeValue) {
        this.sizeValue = sizeValue;
    }

    public double getSizeValue() {
        return this.sizeValue;
    }

    @Override
    public String getType() {
        return "DataPoint4Bubble";
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getX() {
        return this.x;
    }

    public ParameterProvider[] getParameters4Labels(AttrContents contents) {

        // Builds the label text as "(x,y) sizeN": x and y go through the contents' value
        // formatting, but the size is appended as a raw double with no space after "size", so x 3,
        // y 5 and size 2 give "(<x>,<y>) size2.0".
        String value = "(" + getValueParaString(this.getX(), contents);
        value += ",";
        value += getValueParaString(this.getValue(), contents) + ")";
        value += " size" + getSizeValue();

        return new Parameter[]{new Parameter("Series", getSeriesName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("Value", value)};
    }

    /**
     * 图表返回Hyperlink的paras
     *
     * @return ParameterMapNameSpace Hyperlink的paras
     */
    public NameSpace getParas4Hyperlink() {

        // The hyperlink VALUE parameter carries the bubble size, not the y value.
        return ParameterMapNameSpace.create(
                new ParameterProvider[]{new Parameter("SERIES", getSeriesOriginalName()), new Parameter("VALUE", new Double(sizeValue))});

    }

    public boolean equals(Object obj) {
        // Both x and the size are compared exactly with ==, and the inherited fields must match as
        // well.
        return obj instanceof DataPoint4Bubble && this.sizeValue == ((DataPoint4Bubble) obj).sizeValue && this.x == ((DataPoint4Bubble) obj).x && super.equals(obj);
    }

    public Object clone() throws CloneNotSupportedException {
        return (DataPoint4Bubble) super.clone();
    }

    protected void putValueData(JSONObject jo, double width_scale, double height_scale)
            throws JSONException {
        // x and y are divided by their plot scales, e.g. x 200 with width_scale 2 gives 100; a
        // null value is sent as "-", and the size is left unscaled.
        jo.put("x", this.x / width_scale);
        jo.put("y", this.isValueIsNull() ? "-" : this.getValue() / height_scale);
        jo.put("size", this.sizeValue);
    }

    public JSONObject toJSONObject(Repository jt)
            throws JSONException {
        JSONObject jo = super.toJSONObject(jt);
        jo.put("sizeValue", this.sizeValue);
        jo.put("x", this.x);
        return jo;
    }
}
