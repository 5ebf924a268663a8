/*
 * Maps categories onto an axis as whole-number values: category i sits at min + i, and each unit
 * is one category. Whether labels sit between ticks or on them changes the unit count by one. That
 * count drives the unit length, the arrow value and the tick list together. Label texts are
 * formatted from the category objects and reused for both JSON forms.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.TimeSwitchAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The category axis: one slot per category label, from 0 to the category count.
 */
public class CategoryAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = -6405218802577287745L;

    /**
     * The list order is the category index; its size is the category count used by labels and
     * serialisation.
     */
    protected List<Object> categoryLabelList = new ArrayList<Object>();
    private List<Object> secondLabelList = new ArrayList<Object>();
    private List<Object> thirdLabelList = new ArrayList<Object>();
    private int mainType = 1;
    private int secondType = 1;
    /**
     * The setter swaps null for an empty list, so this field is never null after a set.
     */
    private List<TimeSwitchAttr> timeSwitchMap = new ArrayList<TimeSwitchAttr>();

    public CategoryAxisGlyph() {
        setPosition(BOTTOM);
    }

    public void addCategoryLabel(Object label) {
        categoryLabelList.add(label);
    }

    public void addSecondLabel(Object label) {
        secondLabelList.add(label);
    }

    public void addThirdLabel(Object label) {
        thirdLabelList.add(label);
    }

    public List<Object> getCategoryLabelList() {
        return categoryLabelList;
    }

    public List<Object> getSecondLabelList() {
        return secondLabelList;
    }

    public List<Object> getThirdLabelList() {
        return thirdLabelList;
    }

    public int getCategoryCount() {
        return categoryLabelList.size();
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getMainType() {
        return mainType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public int getSecondType() {
        return secondType;
    }

    public void setTimeSwitchMap(List<TimeSwitchAttr> timeSwitchMap) {
        this.timeSwitchMap = timeSwitchMap == null ? new ArrayList<TimeSwitchAttr>() : timeSwitchMap;
    }

    public List<TimeSwitchAttr> getTimeSwitchMap() {
        return timeSwitchMap;
    }

    /**
     * The range is 0 to the category count; a unit is one category.
     */
    @Override
    public void initMinMaxValue(double min, double max) {
        setMinValue(min);
        // A max below min is raised to min, so the range is never negative; a unit of 1 puts a
        // tick at every category.
        setMaxValue(Math.max(max, min));
        setMainUnit(java.math.BigDecimal.ONE);
        setSecUnit(1);
    }

    /**
     * @return 0 when categories sit between ticks, -1 when they sit on them
     */
    protected int tickNumberChangeUponLabelLocation() {
        // Between ticks, n categories need n slots. On ticks, they need n − 1 intervals, hence −1.
        return isDrawBetweenTick() ? 0 : -1;
    }

    @Override
    protected void calculateAxisLengthUnit() {
        // With min 0, max 5 and axisLength 500, between ticks gives 5 units of 100, and on ticks
        // gives 4 units of 125. A delta of 0 or less, such as one category on ticks, makes the
        // whole axis one unit and avoids dividing by zero.
        double delta = getMaxValue() - getMinValue() + tickNumberChangeUponLabelLocation();
        unitLength = delta <= 0 ? axisLength : axisLength / delta;
    }

    @Override
    public double getArrowValue() {
        return getMaxValue() + tickNumberChangeUponLabelLocation();
    }

    @Override
    protected double[] getTickValues() {
        // count is the number of unit intervals, so there are count + 1 ticks; 0 to 5 gives ticks
        // 0 through 5. Rounding absorbs floating-point error, and a negative count gives no ticks.
        int count = (int) Math.round(getArrowValue() - getMinValue());
        if (count < 0) {
            return new double[0];
        }
        double[] values = new double[count + 1];
        for (int i = 0; i <= count; i++) {
            values[i] = getMinValue() + i;
        }
        return values;
    }

    @Override
    protected double[] getLabelValues() {
        double[] values = new double[categoryLabelList.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getMinValue() + getTickIndex4Value(i);
        }
        return values;
    }

    @Override
    protected double getLabelOffset() {
        // The half-unit offset centres each label in its slot when categories sit between ticks.
        return isDrawBetweenTick() ? 0.5 : 0;
    }

    @Override
    protected String[] getLabelTexts() {
        String[] texts = new String[categoryLabelList.size()];
        for (int i = 0; i < texts.length; i++) {
            Object label = categoryLabelList.get(i);
            // Strings are used as they are; other non-null labels go through the format when one
            // is set.
            if (label != null && format != null && !(label instanceof String)) {
                try {
                    // If the format throws IllegalArgumentException for an object it cannot
                    // handle, the code falls through to plain toString text.
                    texts[i] = format.format(label);
                    continue;
                } catch (IllegalArgumentException e) {
                    // fall back to the plain text
                }
            }
            // A null label becomes an empty string, so the array has no null entries.
            texts[i] = label == null ? "" : label.toString();
        }
        return texts;
    }

    @Override
    public String getVanAxisStringType() {
        return "category";
    }

    @Override
    public String getAxisName() {
        return "CategoryAxis";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        JSONArray labels = new JSONArray();
        // The formatted texts are serialised, not the raw category objects.
        for (String text : getLabelTexts()) {
            labels.put(text);
        }
        jo.put("categoryLabelList", labels);
        jo.put("drawBetweenTick", isDrawBetweenTick());
        return jo;
    }

    @Override
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toVanJSONObject(repo);
        JSONArray labels = new JSONArray();
        for (String text : getLabelTexts()) {
            labels.put(text);
        }
        jo.put("categories", labels);
        jo.put("onZero", false);
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares the main label list and the two types only.
        return o instanceof CategoryAxisGlyph && super.equals(o)
                && ComparatorUtils.equals(((CategoryAxisGlyph) o).categoryLabelList, categoryLabelList)
                && ((CategoryAxisGlyph) o).mainType == mainType
                && ((CategoryAxisGlyph) o).secondType == secondType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CategoryAxisGlyph cloned = (CategoryAxisGlyph) super.clone();
        // New lists mean adding labels to the clone does not change the original; the label
        // objects themselves are shared.
        cloned.categoryLabelList = new ArrayList<Object>(categoryLabelList);
        cloned.secondLabelList = new ArrayList<Object>(secondLabelList);
        cloned.thirdLabelList = new ArrayList<Object>(thirdLabelList);
        return cloned;
    }
}
