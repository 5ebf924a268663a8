/*
 * Holds the title and number of one map area, keeping an optional text form beside the number. The
 * constructors and setters keep the two forms in step in only one direction: setting the number
 * drops the text, but setting the text leaves the number alone. getStringValue prefers the kept
 * text and otherwise formats the number. Both JSON writers and toString build on that text form or
 * the raw number.
 */
package com.fr.chart.chartdata;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

/**
 * A named value of a map area: the title (series name) and its number; the value may also be kept
 * as text (a map with text values shows them as given).
 */
public class MapTitleValue implements BaseMapTitleValue {

    private String title = StringUtils.EMPTY;
    private double value;
    private String stringValue;

    public MapTitleValue() {
    }

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    /**
     * Text that does not parse as a number still keeps its text, with the number set to 0: "N/A"
     * gives value 0 but getStringValue "N/A", while "3.5" gives 3.5 and "3.5".
     */
    public MapTitleValue(String title, String stringValue) {
        this.title = title;
        this.stringValue = stringValue;
        try {
            this.value = Double.parseDouble(stringValue);
        } catch (Exception e) {
            this.value = 0;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public void setValue(double value) {
        // Clearing the text makes getStringValue format the new number instead of showing stale
        // text.
        this.value = value;
        this.stringValue = null;
    }

    @Override
    public String getStringValue() {
        if (stringValue != null) {
            return stringValue;
        }
        // Whole finite numbers print without a fraction (12.0 gives "12", 12.5 gives "12.5"); the
        // infinity check is needed because rint keeps infinity, and the long cast would turn it
        // into Long.MAX_VALUE.
        return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public void setStringValue(String stringValue) {
        // The number is left unchanged, so the text and the number may disagree after this call.
        this.stringValue = stringValue;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("title", title);
        jo.put("value", value);
        return jo;
    }

    public JSONObject toStringValueJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("title", title);
        jo.put("value", getStringValue());
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares the title and number only; two entries differing only in their text
        // form are equal.
        return obj instanceof MapTitleValue
                && StringUtils.equals(((MapTitleValue) obj).title, title)
                && ((MapTitleValue) obj).value == value;
    }

    @Override
    public int hashCode() {
        return (title == null ? 0 : title.hashCode()) ^ Double.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return title + ":" + getStringValue();
    }
}
