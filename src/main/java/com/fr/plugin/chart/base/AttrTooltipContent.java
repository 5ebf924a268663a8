package com.fr.plugin.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.format.AttrTooltipFormat;

/**
 * What a label or tooltip shows: the category, series, value, percent and changed value, each
 * with its switch and format.
 */
public class AttrTooltipContent implements Cloneable {

    private AttrTooltipFormat categoryFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat seriesFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat valueFormat = new AttrTooltipFormat(true);
    private AttrTooltipFormat percentFormat = new AttrTooltipFormat(false);
    private AttrTooltipFormat changedValueFormat = new AttrTooltipFormat(false);

    public AttrTooltipFormat getCategoryFormat() {
        return categoryFormat;
    }

    public void setCategoryFormat(AttrTooltipFormat categoryFormat) {
        this.categoryFormat = categoryFormat;
    }

    public AttrTooltipFormat getSeriesFormat() {
        return seriesFormat;
    }

    public void setSeriesFormat(AttrTooltipFormat seriesFormat) {
        this.seriesFormat = seriesFormat;
    }

    public AttrTooltipFormat getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(AttrTooltipFormat valueFormat) {
        this.valueFormat = valueFormat;
    }

    public AttrTooltipFormat getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(AttrTooltipFormat percentFormat) {
        this.percentFormat = percentFormat;
    }

    public AttrTooltipFormat getChangedValueFormat() {
        return changedValueFormat;
    }

    public void setChangedValueFormat(AttrTooltipFormat changedValueFormat) {
        this.changedValueFormat = changedValueFormat;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("category", categoryFormat.toJSONObject());
        jo.put("series", seriesFormat.toJSONObject());
        jo.put("value", valueFormat.toJSONObject());
        jo.put("percent", percentFormat.toJSONObject());
        jo.put("changedValue", changedValueFormat.toJSONObject());
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AttrTooltipContent cloned = (AttrTooltipContent) super.clone();
        cloned.categoryFormat = (AttrTooltipFormat) categoryFormat.clone();
        cloned.seriesFormat = (AttrTooltipFormat) seriesFormat.clone();
        cloned.valueFormat = (AttrTooltipFormat) valueFormat.clone();
        cloned.percentFormat = (AttrTooltipFormat) percentFormat.clone();
        cloned.changedValueFormat = (AttrTooltipFormat) changedValueFormat.clone();
        return cloned;
    }
}
