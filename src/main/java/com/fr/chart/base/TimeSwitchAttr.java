/*
 * Pairs a formula time unit with an integer time type (default 3) used for time-series switching.
 * It writes both as attributes of one XML element, reads them back, clones the formula, and gives
 * them as JSON with a leading "=" removed from the unit.
 */
package com.fr.chart.base;

import com.fr.base.BaseFormula;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 支持时间序列使用的配置类
 */
public class TimeSwitchAttr implements FCloneable, Serializable {

    private BaseFormula timeUnit;
    private int timeType;

    /**
     * 构造函数
     */
    public TimeSwitchAttr() {
        // Defaults are an empty built formula and type 3, the same type readXML falls back to.
        timeUnit = BaseFormula.createFormulaBuilder().build();
        timeType = 3;
    }

    /**
     * 构造函数
     */
    public TimeSwitchAttr(BaseFormula timeFormula, int timeType) {
        this.timeUnit = timeFormula;
        this.timeType = timeType;
    }

    public BaseFormula getTimeUnit() {
        return timeUnit;
    }

    public int getUnit() {
        return timeType;
    }

    public void setTimeUnit(BaseFormula timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public void writeXML(XMLPrintWriter writer) {
        // timeUnit must not be null here, since its toString is called unguarded; toJSONObject and
        // clone make the same assumption.
        writer.startTAG("singleTimeSwitch")
                .attr("timeUnit", timeUnit.toString())
                .attr("timeType", timeType)
                .end();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            // Only a singleTimeSwitch child is read; a missing timeUnit attribute builds the
            // formula from an empty string.
            if (reader.getTagName().equals("singleTimeSwitch")) {
                timeUnit = BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("timeUnit", ""));
                timeType = reader.getAttrAsInt("timeType", 3);
            }
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        String timeUnitValue = timeUnit.toString();
        // Strips a single leading "=", so a formula text "=3" is sent as "3".
        if (timeUnitValue.startsWith("=")) {
            timeUnitValue = timeUnitValue.substring(1);
        }
        jo.put("timeUnit", timeUnitValue);
        jo.put("timeType", timeType);
        return jo;
    }

    /**
     * 比较
     *
     * @return 相等则返回true
     */
    public boolean equals(Object obj) {
        return obj instanceof TimeSwitchAttr &&
                ComparatorUtils.equals(((TimeSwitchAttr) obj).timeUnit, this.timeUnit) &&
                ComparatorUtils.equals(((TimeSwitchAttr) obj).timeType, this.timeType);
    }

    public Object clone() throws CloneNotSupportedException {
        TimeSwitchAttr datePeriod = (TimeSwitchAttr) super.clone();
        datePeriod.timeType = timeType;
        // The formula is cloned so the copy does not share a mutable formula with the original.
        datePeriod.timeUnit = timeUnit.clone();
        return datePeriod;
    }

}
