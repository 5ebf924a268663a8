/*
 * Holds one display item's on/off flag and its java.text.Format, and turns them into JSON in which
 * the format travels as its pattern string.
 */
package com.fr.plugin.chart.base.format;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.text.Format;

/**
 * One item shown in a label or tooltip (category, series, value, percent ...): whether it is
 * shown and its display format.
 */
public class AttrTooltipFormat implements Cloneable {

    private boolean enable = true;
    private Format format;

    public AttrTooltipFormat() {
    }

    public AttrTooltipFormat(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * @return the JSON of this item: {"enable": .., "format": pattern}
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("enable", enable);
        // Only a DecimalFormat or SimpleDateFormat writes a pattern; any other Format, or null,
        // leaves the "format" key out. For example, a DecimalFormat "#0.00" gives
        // {"enable":true,"format":"#0.00"}.
        if (format instanceof java.text.DecimalFormat) {
            jo.put("format", ((java.text.DecimalFormat) format).toPattern());
        } else if (format instanceof java.text.SimpleDateFormat) {
            jo.put("format", ((java.text.SimpleDateFormat) format).toPattern());
        }
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone shares the same Format object with the original.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // The class is compared with getClass() rather than instanceof, so a subclass item never
        // equals a base item with the same fields.
        return obj != null && obj.getClass() == getClass() && ((AttrTooltipFormat) obj).enable == enable
                && ComparatorUtils.equals(((AttrTooltipFormat) obj).format, format);
    }

    @Override
    public int hashCode() {
        // The hash uses only enable, so items that differ only in format collide, and equals tells
        // them apart.
        return enable ? 1 : 0;
    }
}
