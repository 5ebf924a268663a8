/*
 * One colour band of a gauge dial, held as a label, a begin formula, an end formula and a colour.
 * The formulas are kept as written and turned into numbers only when asked, with 0 when no number
 * comes back. As a result the JSON forms carry numbers, while the XML form keeps the formula text.
 * readXML is fed one node at a time and fills whichever part that node's tag names.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseFormula;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 仪表盘区间: a band of the dial from a begin value to an end value, in its colour.
 */
public class MeterInterval implements XMLable {

    private static final long serialVersionUID = -2694521405322606870L;
    public static final String XML_TAG = "MeterInterval";

    private String label = "";
    /**
     * Both ends default to the formula "0", so a new interval spans nothing until its ends are
     * set.
     */
    private BaseFormula beginValue = BaseFormula.createFormulaBuilder().build("0");
    private BaseFormula endValue = BaseFormula.createFormulaBuilder().build("0");
    private Color backgroundColor = Color.gray;

    public MeterInterval() {
    }

    /**
     * The colour stays gray here, the same default readXML uses when the Attr node has none.
     */
    public MeterInterval(String label, BaseFormula beginValue, BaseFormula endValue) {
        this.label = label;
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public String getLabel() {
        return label;
    }

    public BaseFormula getBeginValue() {
        return beginValue;
    }

    public void setBeginValue(BaseFormula beginValue) {
        this.beginValue = beginValue;
    }

    public BaseFormula getEndValue() {
        return endValue;
    }

    public void setEndValue(BaseFormula endValue) {
        this.endValue = endValue;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return the begin value as a number, 0 when it is none
     */
    public double getStartValueResult() {
        // When formula2Number gives no number the result reads as 0, so callers always get a
        // double.
        Number n = ChartBaseUtils.formula2Number(beginValue);
        return n == null ? 0 : n.doubleValue();
    }

    /**
     * @return the end value as a number, 0 when it is none
     */
    public double getEndValueResult() {
        Number n = ChartBaseUtils.formula2Number(endValue);
        return n == null ? 0 : n.doubleValue();
    }

    public void dealFormula(FormulaProcessor processor) {
        // Null ends are skipped, so the processor only sees formulas that exist.
        if (beginValue != null) {
            processor.dealWith(beginValue);
        }
        if (endValue != null) {
            processor.dealWith(endValue);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child nodes carry data; the call for the interval's own element does nothing.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            label = reader.getAttrAsString("label", "");
            backgroundColor = reader.getAttrAsColor("color", Color.gray);
        } else if ("Begin".equals(tag)) {
            // A missing value attribute gives the formula "0", matching the field default.
            beginValue = BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("value", "0"));
        } else if ("End".equals(tag)) {
            endValue = BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("value", "0"));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes a MeterInterval element holding Attr, then Begin and End; since readXML handles
        // each tag as it comes, their order does not matter on reading.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("label", label);
        // A null colour is left out and reads back as gray.
        if (backgroundColor != null) {
            writer.attr("color", backgroundColor);
        }
        writer.end();
        if (beginValue != null) {
            writer.startTAG("Begin").attr("value", beginValue.getContent()).end();
        }
        if (endValue != null) {
            writer.startTAG("End").attr("value", endValue.getContent()).end();
        }
        writer.end();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("label", label);
        // This form holds evaluated numbers, not formula text.
        jo.put("beginValue", getStartValueResult());
        jo.put("endValue", getEndValueResult());
        if (backgroundColor != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(backgroundColor));
        }
        return jo;
    }

    /**
     * @param scale the unit the dial shows values in
     * @return the band for the vancharts gauge
     */
    public JSONObject toVanJSONObject(double scale) throws JSONException {
        JSONObject jo = JSONObject.create();
        // Example: begin 2000, end 5000 and scale 1000 give from 2 and to 5; a scale of 0 gives
        // infinite or NaN values under double division.
        jo.put("from", getStartValueResult() / scale);
        jo.put("to", getEndValueResult() / scale);
        if (backgroundColor != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(backgroundColor));
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MeterInterval
                && ComparatorUtils.equals(((MeterInterval) obj).label, label)
                && ComparatorUtils.equals(((MeterInterval) obj).beginValue, beginValue)
                && ComparatorUtils.equals(((MeterInterval) obj).endValue, endValue)
                && ComparatorUtils.equals(((MeterInterval) obj).backgroundColor, backgroundColor);
    }

    @Override
    public int hashCode() {
        // Hashes the label only, which stays consistent with equals because equal intervals have
        // equal labels.
        return label == null ? 0 : label.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MeterInterval cloned = (MeterInterval) super.clone();
        if (beginValue != null) {
            // The formulas are cloned so the copy's ends can change on their own; the label and
            // colour are shared, and both are immutable.
            cloned.beginValue = beginValue.clone();
        }
        if (endValue != null) {
            cloned.endValue = endValue.clone();
        }
        return cloned;
    }
}
