/*
 * Holds the settings a numeric chart axis adds to Axis: a display unit with padding text, a
 * logarithmic scale with a base formula, percentage mode and a set of alert values. initAxisGlyph
 * copies these onto a NumberAxisGlyph for drawing. Each alert value becomes a ChartAlertValueGlyph
 * that points back at that glyph. readXML and writeXML store the state as child tags. readXML also
 * accepts the older AxisRangeIncr, TickUnit, AxisAlert and ShowUnit tags and maps them onto the
 * current fields. alertValueList is a buffer used only while reading, and alertValues is the array
 * everything else uses.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.AxisUnitType;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.ChartAlertValueGlyph;
import com.fr.chart.chartglyph.NumberAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字轴的属性
 */
public abstract class NumberAxis extends Axis {

    private static final long serialVersionUID = 3873330991309244365L;
    /*
     * 显示单位
     */
    private AxisUnitType showUnit = null;
    /*
     * unit 单位
     */
    private String unitPadding = null;

    //对数
    private boolean isLog = false;

    //对数的底
    private BaseFormula logBase = BaseFormula.createFormulaBuilder().build("10");

    //百分比
    private boolean isPercentage = false;

    // alert values
    private ChartAlertValue[] alertValues = new ChartAlertValue[0];

    /**
     * Buffer filled while reading XML. After each entry is added, list2Array copies it into
     * alertValues, so the two match only right after a read.
     */
    private List alertValueList = new ArrayList();

    /**
     * Null is accepted and stored as is. getAlertValues hides it, but installAlertValues and
     * dealFormula check the field for null themselves.
     */
    public void setAlertValues(ChartAlertValue[] alertValues) {
        this.alertValues = alertValues;
    }

    public ChartAlertValue[] getAlertValues() {
        // Callers get an empty array instead of null, so they can loop over the result without a
        // null check.
        return alertValues == null ? new ChartAlertValue[0] : alertValues;
    }

    /**
     * 某些图表继承数字轴，简单设置不使用某属性
     */
    public void checkSimpleAxis4PlotDemo() {
        // Stores null rather than an empty array, so installAlertValues leaves the glyph's alert
        // values untouched and dealFormula skips alert formulas.
        setAlertValues(null);
    }

    public NumberAxis() {

    }

    /**
     * 设置显示单位
     *
     * @param showUnit 显示单位
     */
    public void setShowUnit(AxisUnitType showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * 返回显示单位
     *
     * @return showUnit 显示单位
     */
    public AxisUnitType getShowUnit() {
        return this.showUnit;
    }

    /**
     * 设置单位后面的字符
     *
     * @param unitPadding 显示单位
     */
    public void setUnitPadding(String unitPadding) {
        this.unitPadding = unitPadding;
    }

    /**
     * 返回显示的字符
     *
     * @return unitPadding 显示的字符
     */
    public String getUnitPadding() {
        return this.unitPadding;
    }

    /**
     * Sets the log base.
     *
     * @param logBase The log base.
     */
    public void setLogBase(BaseFormula logBase) {
        this.logBase = logBase;
    }

    /**
     * Returns the log base.
     *
     * @return The log base.
     */
    public BaseFormula getLogBase() {
        return this.logBase;
    }

    /**
     * 设置是否是对数
     *
     * @param logABoolean 是否是对数
     */
    public void setLog(boolean logABoolean) {
        this.isLog = logABoolean;
    }

    /**
     * 返回是否是对数
     *
     * @return 是否是对数
     */
    public boolean isLog() {
        return this.isLog;
    }

    /**
     * 设置是否是百分比
     *
     * @param abool 是否是百分比
     */
    public void setPercentage(boolean abool) {
        this.isPercentage = abool;
    }

    /**
     * 返回是否是百分比
     *
     * @return 是否是百分比
     */
    public boolean isPercentage() {
        return this.isPercentage;
    }

    /**
     * 设置轴属性
     *
     * @param axisGlyph 轴
     */
    public void initAxisGlyph(NumberAxisGlyph axisGlyph) {
        super.initAxisGlyph(axisGlyph);
        axisGlyph.setLog(this.isLog);
        // The base is a formula, and formula2Number evaluates it. A formula "2" gives base 2.0.
        // When the result is null, the glyph falls back to base 10.
        Number baseLog = ChartBaseUtils.formula2Number(this.getLogBase());
        if (baseLog != null) {
            axisGlyph.setBaseLog(baseLog.doubleValue());
        } else {
            axisGlyph.setBaseLog(10);
        }
        axisGlyph.setPercentage(this.isPercentage);
        axisGlyph.setShowUnit(this.showUnit);
        axisGlyph.setUnitPadding(this.unitPadding);
        // Alert values are installed last, after the log, percentage and unit settings are on the
        // glyph that each alert glyph refers to.
        installAlertValues(axisGlyph);
    }

    /*
     * 初始化AlertValues
     */
    private void installAlertValues(NumberAxisGlyph axisGlyph) {
        // With a null array the glyph's alert values are not set at all, while an empty array sets
        // an empty one. Each alert glyph copies the alert's content, font, line style and value
        // formula. It takes its array position as index (the third alert gets 2) and a back
        // reference to the axis glyph.
        if (alertValues != null) {
            ArrayList<ChartAlertValueGlyph> result = new ArrayList<ChartAlertValueGlyph>();
            for (int i = 0; i < alertValues.length; i++) {
                ChartAlertValueGlyph alertValueGlyph = new ChartAlertValueGlyph();
                alertValueGlyph.setAlertContent(alertValues[i].getAlertContent());
                alertValueGlyph.setAlertFont(alertValues[i].getAlertFont());
                alertValueGlyph.setAlertLineAlpha(alertValues[i].getAlertLineAlpha());
                alertValueGlyph.setAlertPaneSelectName(alertValues[i].getAlertPaneSelectName());
                alertValueGlyph.setAlertPosition(alertValues[i].getAlertPosition());
                alertValueGlyph.setAlertValueFormula(alertValues[i].getAlertValueFormula());
                alertValueGlyph.setLineColor(alertValues[i].getLineColor());
                alertValueGlyph.setLineStyle(alertValues[i].getLineStyle());
                alertValueGlyph.setIndex(i);
                alertValueGlyph.setValuAxisGlyph(axisGlyph);
                result.add(alertValueGlyph);
            }
            axisGlyph.setAlertValues(result.toArray(new ChartAlertValueGlyph[0]));
        }
    }

    /**
     * 是否支持主轴坐标标题
     *
     * @return true
     */
    public boolean isSurpportAxisTitle() {
        return true;
    }

    /**
     * Passes this axis's formulas to the processor after the inherited ones: the log base when
     * present, then each alert value, which hands over its own formulas.
     */
    public void dealFormula(FormulaProcessor processor) {
        super.dealFormula(processor);
        if (this.logBase != null) {
            processor.dealWith(this.logBase);
        }
        if (this.alertValues != null) {
            for (int i = 0; i < this.alertValues.length; i++) {
                this.alertValues[i].dealFormula(processor);
            }
        }
    }

    /*
     * 判断两个数字轴是否相等
     */
    public boolean equals(Object obj) {
        // Compares every persisted field plus the inherited state. The reading buffer
        // alertValueList takes no part.
        return obj instanceof NumberAxis
                && super.equals(obj)
                && ComparatorUtils.equals(((NumberAxis) obj).showUnit, this.showUnit)
                && ComparatorUtils.equals(((NumberAxis) obj).unitPadding, this.unitPadding)
                && ComparatorUtils.equals(((NumberAxis) obj).logBase, this.logBase)
                && ComparatorUtils.equals(((NumberAxis) obj).alertValues, this.alertValues)
                && (((NumberAxis) obj).isLog == this.isLog)
                && (((NumberAxis) obj).isPercentage == this.isPercentage);

    }

    /**
     * Handles the older ShowUnit tag, which uses only its value attribute. When that attribute is
     * absent, the current unit is kept.
     */
    private void comBomShowUnit2Key(XMLableReader reader) {
        String stringValue = "";
        String value;
        if ((value = reader.getAttrAsString("value", null)) != null) {

            this.setShowUnit(AxisUnitType.parse(value));
        }
    }

    /**
     * 读取XML文件
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {

        // Tags recognised here are also passed on to Axis.readXML below, so the parent sees every
        // node.
        if (reader.isChildNode()) {
            String attrtext = reader.getTagName();

            if (ComparatorUtils.equals("ShowUnitKey", attrtext)) {
                // A ShowUnitKey tag sets both unit and padding. A missing unitPadding attribute
                // sets the padding to null.
                this.setShowUnit(AxisUnitType.parse(reader.getAttrAsString("value", null)));
                this.setUnitPadding(reader.getAttrAsString("unitPadding", null));
            } else if (ComparatorUtils.equals("Percentage", attrtext)) {
                this.setPercentage(reader.getAttrAsBoolean("value", false));
            } else if (ComparatorUtils.equals("Log", attrtext)) {
                this.setLog(reader.getAttrAsBoolean("value", false));
                // When baseLog is absent the base is reset to the formula "10" rather than kept,
                // so a Log tag always leaves a base in place.
                if (reader.getAttrAsString("baseLog", null) != null) {
                    this.setLogBase(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("baseLog", "10")));
                } else {
                    this.setLogBase(BaseFormula.createFormulaBuilder().build("10"));
                }
            } else if (ComparatorUtils.equals(attrtext, "alertValueList")) {
                // The buffer is cleared and alertValues is rebuilt after each ChartAlertValue.
                // After the tag, alertValues therefore holds exactly its entries in order. An
                // alertValueList tag without entries leaves alertValues unchanged.
                this.alertValueList.clear();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("ChartAlertValue")) {
                                alertValueList.add(reader.readXMLObject(new ChartAlertValue()));
                                alertValues = list2Array(alertValueList);
                            }
                        }
                    }

                });
            } else if (ComparatorUtils.equals(attrtext, "AxisRangeIncr")) {
                // AxisRangeIncr 是 6.5 存储主刻度单位的标签
                this.setCustomMainUnit(reader.getAttrAsBoolean("isCustomIncrement", false));
                // A missing value attribute gives a main unit formula of "0".
                this.setMainUnit(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("value", "0")));
                this.setLogBase(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("value", "10")));
            } else if (ComparatorUtils.equals(attrtext, "TickUnit")) {
                // TickUnit 是 6.5 存储主次刻度单位的标签
                this.setCustomMainUnit(reader.getAttrAsBoolean("mainUnit", false));
                // Main and secondary tick units each come with a flag saying whether they are
                // custom. A missing value defaults to the formula "0".
                this.setMainUnit(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("mainUnitValue", "0")));
                this.setCustomSecUnit(reader.getAttrAsBoolean("secUnit", false));
                this.setSecUnit(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("secUnitValue", "0")));
            } else if (ComparatorUtils.equals(attrtext, "AxisAlert")) {
                /*
                 * 6.5 告警
                 */
                combiAxisAlert(reader);
            } else if (ComparatorUtils.equals("ShowUnit", attrtext)) {
                /*
                 * 6.5 的显示单位
                 */
                comBomShowUnit2Key(reader);
            }
        }
        // Runs for every node, child or not, including the tags handled above.
        super.readXML(reader);
    }

    /**
     * Converts the older AxisAlert tag into up to three alert values, in the order startValue,
     * endValue, alertValue. Earlier alert values are replaced. A tag with none of the three
     * attributes leaves alertValues empty.
     */
    private void combiAxisAlert(XMLableReader reader) {
        String startValue = "";
        String endValue = "";
        String alertValue = "";
        alertValueList.clear();
        if ((startValue = reader.getAttrAsString("startValue", null)) != null) {
            // A leading "=" is dropped and the rest wrapped as "=[...]", so startValue "=A1"
            // becomes the formula "=[A1]". alertValue is built exactly as written.
            if (startValue.startsWith("=")) {
                startValue = startValue.substring(1);
            }
            alertValueList.add(new ChartAlertValue(BaseFormula.createFormulaBuilder().build("=[" + startValue + "]")));
        }
        if ((endValue = reader.getAttrAsString("endValue", null)) != null) {
            if (endValue.startsWith("=")) {
                endValue = endValue.substring(1);
            }
            alertValueList.add(new ChartAlertValue(BaseFormula.createFormulaBuilder().build("=[" + endValue + "]")));
        }
        if ((alertValue = reader.getAttrAsString("alertValue", null)) != null) {
            alertValueList.add(new ChartAlertValue(BaseFormula.createFormulaBuilder().build(alertValue)));
        }
        this.alertValues = list2Array(alertValueList);
    }

    /**
     * Copies into a new array of the list's size. Every element must be a ChartAlertValue, or the
     * cast throws ClassCastException.
     */
    private ChartAlertValue[] list2Array(List list) {
        ChartAlertValue[] alertValue = new ChartAlertValue[list.size()];
        for (int i = 0; i < list.size(); i++) {
            alertValue[i] = (ChartAlertValue) list.get(i);
        }
        return alertValue;
    }

    /**
     * Writes the inherited tags first, then only non-default settings: Percentage when true,
     * ShowUnitKey when a unit is set, Log when log is on, and alertValueList when alert values
     * exist. On reading, an absent tag leaves its field as it was.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (this.isPercentage) {
            writer.startTAG("Percentage").attr("value", this.isPercentage).end();
        }

        if (this.getShowUnit() != null) {
            writer.startTAG("ShowUnitKey").attr("value", this.getShowUnit().getStringType()).attr("unitPadding", this.getUnitPadding()).end();
        }

        if (this.isLog()) {
            // The base is saved as the formula's string form, and readXML rebuilds it through the
            // formula builder. A base set while log is off is not written.
            writer.startTAG("Log").attr("value", this.isLog).attr("baseLog", Utils.objectToString(this.logBase)).end();
        }
        if (!ArrayUtils.isEmpty(this.alertValues)) {
            writer.startTAG("alertValueList");
            for (int i = 0; i < this.alertValues.length; i++) {
                this.alertValues[i].writeXML(writer);
            }
            writer.end();
        }
    }

    /**
     * The log base and each alert value are cloned, so the copy can be edited without changing
     * this axis. A null or empty alert array is left as super.clone sets it.
     */
    public Object clone() throws CloneNotSupportedException {
        NumberAxis result = (NumberAxis) super.clone();
        if (result.logBase != null) {
            result.logBase = this.logBase.clone();
        }
        if (!ArrayUtils.isEmpty(this.alertValues)) {
            List list = new ArrayList();
            for (int i = 0; i < this.alertValues.length; i++) {
                list.add(this.alertValues[i].clone());
            }
            result.setAlertValues((ChartAlertValue[]) list.toArray(new ChartAlertValue[list.size()]));
        }
        return result;
    }

}
