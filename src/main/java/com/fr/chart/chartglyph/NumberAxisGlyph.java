package com.fr.chart.chartglyph;

import com.fr.chart.base.AxisUnitType;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.math.BigDecimal;

/**
 * Value axis class.
 */
public abstract class NumberAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = -9047629027524068377L;

    // 一个单元的长度
    public static final double UNIT_HEIGHT = 18;

    // 除数
    private static final double DIV_4_SECOND = 5;

    private static final double MAX_MORE_THAN_MIN = 10;

    // 最小值
    private static final double LOG_MIN_VALUE = 0.0000000001;

    private static final double VERTICAL_ANGLE = 90;

    // 显示单位
    private AxisUnitType showUnit = null;

    // 坐标轴单位的对齐方式
    private String unitPadding = null;

    // 是否为对数坐标轴
    private boolean isLog = false;

    // the base of logarithm
    private double baseLog = DIV_4_SECOND * 2;

    private boolean isPercentage = false;

    /**
     * 警戒线属性
     */
    private ChartAlertValueGlyph[] alertValues = new ChartAlertValueGlyph[0];

    // 警告值的绝对值
    protected transient double maxLeftAlert;
    protected transient double maxRightAlert;

    public double getMaxLeftAlert() {
        return this.maxLeftAlert;
    }

    public double getMaxRightAlert() {
        return this.maxRightAlert;
    }

    /**
     * Returns if this glyph is log axis
     *
     * @return return true when this is log axis
     */
    @Override
    public boolean isLog() {
        return isLog;
    }

    /**
     * Set the display type of this axis
     *
     * @param isLog the display type of the axis
     */
    @Override
    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    /**
     * Set the base of logarithm
     * @param baseLog the base
     */
    public void setBaseLog(double baseLog) {
        this.baseLog = baseLog;
    }

    /**
     * Get the base of logarithm
     * @return the base
     */
    public double getBaseLog() {
        return this.baseLog;
    }

    /**
     * Set the padding type fo Axis
     *
     * @param unitPadding unit
     */
    public void setUnitPadding(String unitPadding) {
        this.unitPadding = unitPadding;
    }

    /**
     * 设置警戒线列表
     *
     * @param alertValues 警戒线组
     */
    public void setAlertValues(ChartAlertValueGlyph[] alertValues) {
        this.alertValues = alertValues;
    }

    /**
     * Returns警戒线组
     *
     * @return 警戒线组
     */
    public ChartAlertValueGlyph[] getAlertValues() {
        return this.alertValues == null ? new ChartAlertValueGlyph[0] : alertValues;
    }


    /**
     * Set if show value in % format
     *
     * @param is if value is %
     */
    public void setPercentage(boolean is) {
        this.isPercentage = is;
    }

    /**
     * If this axis display in %
     *
     * @return if display
     */
    @Override
    public boolean isPercentage() {
        return this.isPercentage;
    }

    /**
     * 设置坐标轴单位
     *
     * @param showUnit 显示单位
     */
    public void setShowUnit(AxisUnitType showUnit) {
        this.showUnit = showUnit == AxisUnitType.UNIT_NONE ? null : showUnit;
    }

    /**
     * 返回显示单位
     *
     * @return 显示单位
     */
    @Override
    public AxisUnitType getShowUnit() {
        return this.showUnit;
    }

    @Override
    public double getDivideUnit() {
        if (showUnit != null) {
            return showUnit.toDouble();
        }
        return 1;
    }

    @Override
    public void initMinMaxValue(double min, double max) {
        // A custom min or max is kept as set; otherwise the raw data bound is stored first, so the
        // unit below is computed from the values the axis will start from.
        double createResMinValue = this.createResMinValue(min);
        double createResMaxValue = this.createResMaxValue(max);
        if (this.isLog()) {
            this.calculateUnitWithLog();
        } else {
            // A zero or negative span skips the unit step and keeps the previous main unit; the
            // later range fix-up still runs.
            if (createResMaxValue - createResMinValue > 0) {
                this.calculateUnitWidthoutLog(createResMinValue, createResMaxValue);
            }
        }

        if (isLog()) {
            this.recalculateMinMaxValueWithLog();
            // 对数轴最小值为0时取1
            if (this.minValue == 0) {
                this.minValue = 1;
            }
        } else {
            this.recalculateMinValue();
            this.recalculateMaxValue();
        }

        // 当max不大于min时就需要重新计算
        this.dealWhenMaxIsLessThanMin();
    }

    /**
     * create res of min
     *
     * @param minValue the min
     * @return EditMinValue
     */
    private double createResMinValue(double minValue) {
        if (!this.isCustomMinValue()) {
            this.setMinValue(minValue);
        }
        return this.getMinValue();
    }

    /**
     * create res of max
     *
     * @param maxValue the max
     * @return EditMaxValue
     */
    private double createResMaxValue(double maxValue) {
        if (!this.isCustomMaxValue()) {
            this.setMaxValue(maxValue);
        }
        return this.getMaxValue();
    }

    /**
     * calculate unit with log
     */
    private void calculateUnitWithLog() {
        // 对数型时底数作为主单位
        this.setMainUnit(new BigDecimal(Double.toString(this.getBaseLog())));
        // 次单位为主单位的 (1 / DIV_4_SECOND)
        this.setSecUnit(this.getMainUnit() / DIV_4_SECOND);
    }

    /**
     * calculate unit with not log
     * @param createdMin the fresh min
     * @param createdMax the fresh max
     */
    private void calculateUnitWidthoutLog(double createdMin, double createdMax) {
        if (this.isCustomMainUnit()) {
            // A custom main unit is only re-set for percentage axes, through its BigDecimal form;
            // otherwise the custom value stays as is.
            if (isPercentage()) {
                this.setMainUnit(this.getBigDecimalMainUnit());
            }
        } else {
            this.setMainUnit(AxisHelper.calculateIncrement(createdMin, createdMax));
        }

        if (!this.isCustomSecUnit()) {
            // 次单位为主单位的 (1 / DIV_4_SECOND)
            this.setSecUnit(this.getMainUnit() / DIV_4_SECOND);
        }
    }

    /**
     * refresh min value
     */
    private void recalculateMinValue() {
        // Truncates toward zero, e.g. min -23 with unit 10 gives 2, so a negative min becomes -30
        // and a positive 23 becomes 20; zero stays 0.
        int mainUnitTimes4MinValue = (int)(Math.abs(this.getMinValue()) / this.getMainUnit());

        // 当EditMinValue没有定义且minValue最小值为负值时，minValue的值为-(mainUnitTimes4MinValue + 1) * mainUnit
        // 确保min总小于0
        // 当EditMinValue没有定义且minValue最小值为正值时，minValue的值为mainUnitTimes4MinValue * mainUnit
        // 确保min总大于0
        if (!this.isCustomMinValue()) {
            if (this.minValue < 0) {
                this.minValue = -(mainUnitTimes4MinValue + 1) * this.getMainUnit();
            } else if (this.minValue > 0) {
                this.minValue = mainUnitTimes4MinValue * this.getMainUnit();
            }
        }
    }

    /**
     * refresh max value
     */
    private void recalculateMaxValue() {
        // 首先会算出maxValue是mainUnit的几倍，然后maxValue
        // 最后返回，这里是计算出来是mainUnit的整数倍，做法是
        // 判断振幅和mainUnit的比例
        int mainUintTimes4MaxValue = (int)((this.maxValue - this.minValue) / this.getMainUnit());
        // 如果有余数，说明不能刚好被整除，就得往上加一个单元
        if (((this.maxValue - this.minValue) / this.getMainUnit()) == mainUintTimes4MaxValue) {
            // 百分比轴刚好整除时，maxValue不再加mainUnit
            if (!this.isPercentage) {
                // Non-percentage axes always get one spare unit above an exact fit, e.g. span 40
                // with unit 10 gives max = min + 50.
                mainUintTimes4MaxValue++;
            }
        } else {
            mainUintTimes4MaxValue++;
        }
        if (!this.isCustomMaxValue) {
            // 继续更新maxValue = minValue的整数倍 * mainUnit
            this.maxValue = this.minValue + mainUintTimes4MaxValue * this.getMainUnit();
        }
    }

    /**
     * 处理，在最大值小于等于最小值的情况下，重新调整坐标轴，避免出现高度为0的情况。
     */
    private void dealWhenMaxIsLessThanMin() {
        if (this.minValue >= this.maxValue) {
            // 如果主单位的整数部分大于0，默认取值为最小值加3个主单位。
            if (this.mainUnit.intValue() > 0) {
                // Uses the integer part of the unit only, e.g. unit 2.5 gives max = min + 6.
                this.maxValue = this.minValue + this.mainUnit.intValue() * 3;
            } else {
                // 否则按最小值的数量级重新计算。
                int n = 1;
                double tempValue = this.minValue;
                // Counts decimal digits of min, e.g. min 350 divides to 35 and 3.5 before
                // stopping, so n = 3 and max = min + 1000 with main unit 200; a min of 1 or less
                // leaves n = 1.
                while ((tempValue /= 10) > 1.0) {
                    n++;
                }
                double temp = Math.pow(10, n);
                this.maxValue = this.minValue + temp;
                this.setMainUnit(new BigDecimal(Double.toString(temp / DIV_4_SECOND)));
                // Secondary unit is the main unit divided by 5 with scale 1, so 200 gives 40.0.
                this.setSecUnit(this.getBigDecimalMainUnit().divide(new BigDecimal(DIV_4_SECOND), 1).doubleValue());
            }
        }
    }

    /**
     * refresh min max value for log number axis
     */
    private void recalculateMinMaxValueWithLog() {
        // 这里如果用户没有设置最小值的话就需要重新计算最小值
        // 如果用户设置了最大值的话，最大值将以用户设置的为准
        if (!this.isCustomMinValue) {
            // Values at or below 1e-10, including zero and negatives, have no usable logarithm, so
            // the floor falls back to 1.
            if (this.minValue <= LOG_MIN_VALUE) {
                this.minValue = 1;
            } else if (this.minValue < 1) {
                // Snaps down to a power of the base, e.g. base 10 and min 0.05: log10 is about
                // -1.3, minus 1 rounds to -2, giving 0.01.
                this.minValue = Math.pow(this.getMainUnit(), Math.round(Math.log(this.minValue)/Math.log(this.getMainUnit()) - 1));
            } else if (this.minValue >= 1) {
                // Any min of 1 or more is lowered to 1, so the log axis starts at base^0.
                this.minValue = 1;
            }
        }

        if (!this.isCustomMaxValue) {
            if (this.maxValue <= 0) {
                // A non-positive max is replaced by 10 so the axis keeps a positive span above the
                // floor of 1.
                this.maxValue = MAX_MORE_THAN_MIN;
            }
        }
    }

    /**
     * 比较两比较对象是否相等
     * @param o 比较对象
     * @return boolean 是否相等
     */
    @Override
    public boolean equals(Object o) {

        return o instanceof NumberAxisGlyph && super.equals(o) &&
                   ComparatorUtils.equals(((NumberAxisGlyph) o).showUnit, this.showUnit) &&
                   ComparatorUtils.equals(((NumberAxisGlyph) o).unitPadding, this.unitPadding) &&
                   ComparatorUtils.equals(((NumberAxisGlyph) o).alertValues, this.alertValues) &&
                   ((NumberAxisGlyph) o).isLog == this.isLog &&
                   ((NumberAxisGlyph) o).baseLog == this.baseLog &&
                   ((NumberAxisGlyph) o).isPercentage == this.isPercentage;
    }

    /**
     * 转化为前端图表的JSON
     * @param repository 仓库
     * @return 相关的json对象
     * @throws JSONException
     */
    @Override
    public JSONObject toVanJSONObject(Repository repository) throws JSONException {
        JSONObject axisConf = super.toVanJSONObject(repository);

        // plot line
        JSONArray plotLines = JSONArray.create();
        // Iterates the field directly, not getAlertValues(), so a null array set through
        // setAlertValues fails here.
        for (ChartAlertValueGlyph plotLineProperty : this.alertValues) {
            plotLines.put(plotLineProperty.toVanJSONObject(repository, this.getPosition()));
        }
        axisConf.put("plotLines", plotLines);

        // log value
        if (isLog) {
            axisConf.put("log", baseLog);
        }

        // 坐标轴单位
        if (showUnit != null) {
            String showUnitName = showUnit.toLocaleString();
            JSONObject titleConf = axisConf.has("title") ? axisConf.optJSONObject("title") :
                    JSONObject.create()
                            .put("style", ChartBaseUtils.getCSSFontJSON(this.textAttr.getFRFont(), repository))
                            .put("text", "")
                            .put("align", "center")
                            .put("rotation", this.isHorizontal() ? 0 : VERTICAL_ANGLE);

            // The existing title's text is read from the key "text", so the unit
            // suffix follows that text, e.g. "(...)" alone when the text is empty.
            titleConf.put("text", titleConf.optString("text") + String.format("(%s)", showUnitName));
            axisConf.put("title", titleConf);
        }

        return axisConf;
    }

    /**
     * 转化为JSON需要的相关对象
     * @param repository 仓库
     * @return 数字坐标轴的相关JSON对象
     * @throws JSONException 如果生成失败抛出异常
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject axisConf = super.toJSONObject(repository);
        axisConf.put("isLog", this.isLog);
        axisConf.put("isPercentage", this.isPercentage);
        if (this.showUnit != null) {
            axisConf.put("showUnit", this.showUnit.getStringType());
        }
        axisConf.put("unitPadding", this.unitPadding);
        axisConf.put("baseLog", this.baseLog);
        // The alert list key is written only when the array is non-null; an empty array writes an
        // empty list.
        if (this.alertValues != null) {
            JSONArray alertValuesJSON = new JSONArray();
            for (int i = 0; i < this.alertValues.length; i++) {
                alertValuesJSON.put(this.alertValues[i].toJSONObject(repository));
            }
            axisConf.put("alertList", alertValuesJSON);
        }
        return axisConf;
    }
}
