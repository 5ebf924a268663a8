/*
 * Holds one coloured range whose bounds are formulas, so a bound can be a fixed number or an
 * expression computed later. The numeric constructors wrap each number in a formula that already
 * carries its result. The numeric getters and the JSON output read the bounds back as doubles,
 * while the XML keeps the formula text. dealFormula hands both bounds to a processor, and clone
 * copies them so the clone's formulas can be changed on their own.
 */
package com.fr.chart.base;

import com.fr.base.BaseFormula;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A coloured value range (map hot areas, gauge bands, range legends): min and max as formulas
 * (plain numbers or formulas evaluated at calculation time) and the colour.
 */
public class AreaColor implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "AreaColor";

    private BaseFormula min;
    private BaseFormula max;
    private Color areaColor = Color.WHITE;

    public AreaColor() {
        this(0, 0, Color.WHITE);
    }

    public AreaColor(double min, double max, Color areaColor) {
        this.min = number2Formula(min);
        this.max = number2Formula(max);
        this.areaColor = areaColor;
    }

    public AreaColor(BaseFormula min, BaseFormula max, Color areaColor) {
        this.min = min;
        this.max = max;
        this.areaColor = areaColor;
    }

    /**
     * The text drops the trailing ".0" of whole numbers, so 5.0 becomes "=5" while 2.5 stays
     * "=2.5", and infinities keep their "Infinity" text. The result is preset so the number is
     * known without evaluating the formula.
     */
    private static BaseFormula number2Formula(double value) {
        String text = value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
        BaseFormula formula = BaseFormula.createFormulaBuilder().build("=" + text);
        formula.setResult(value);
        return formula;
    }

    public BaseFormula getMin() {
        return min;
    }

    public void setMin(BaseFormula min) {
        this.min = min;
    }

    public BaseFormula getMax() {
        return max;
    }

    public void setMax(BaseFormula max) {
        this.max = max;
    }

    public Color getAreaColor() {
        return areaColor;
    }

    public void setAreaColor(Color areaColor) {
        this.areaColor = areaColor;
    }

    public double getMinNum() {
        return formula2Double(min);
    }

    public double getMaxNum() {
        return formula2Double(max);
    }

    /**
     * A null bound, or one that yields no number, counts as 0, so an unset range reads as 0 to 0.
     */
    private static double formula2Double(BaseFormula formula) {
        if (formula == null) {
            return 0;
        }
        Number number = ChartBaseUtils.formula2Number(formula);
        return number == null ? 0 : number.doubleValue();
    }

    /**
     * Lets the processor see (evaluate, move or collect) the min and max formulas.
     */
    public void dealFormula(FormulaProcessor processor) {
        // A null processor or a null bound is skipped rather than passed on.
        if (processor == null) {
            return;
        }
        if (min != null) {
            processor.dealWith(min);
        }
        if (max != null) {
            processor.dealWith(max);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The bounds go out as numbers through getMinNum and getMaxNum, not as formula text, so a
        // null bound is sent as 0.
        jo.put("min", getMinNum());
        jo.put("max", getMaxNum());
        jo.put("color", StableUtils.javaColorToCSSColor(areaColor));
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both the written "AC_Attr" name and the plain "Attr" name are accepted. A missing
            // minValue or maxValue leaves that bound as it was, and a missing colour keeps the
            // current one.
            if ("AC_Attr".equals(tagName) || "Attr".equals(tagName)) {
                String minText = reader.getAttrAsString("minValue", null);
                if (minText != null) {
                    min = BaseFormula.createFormulaBuilder().build(minText);
                }
                String maxText = reader.getAttrAsString("maxValue", null);
                if (maxText != null) {
                    max = BaseFormula.createFormulaBuilder().build(maxText);
                }
                areaColor = reader.getAttrAsColor("color", areaColor);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Nests an AC_Attr element inside AreaColor. Null bounds or a null colour are left out,
        // and the colour goes out as its RGB integer.
        writer.startTAG(XML_TAG);
        writer.startTAG("AC_Attr");
        if (min != null) {
            writer.attr("minValue", min.getContent());
        }
        if (max != null) {
            writer.attr("maxValue", max.getContent());
        }
        if (areaColor != null) {
            writer.attr("color", areaColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AreaColor cloned = (AreaColor) super.clone();
        // Color objects are immutable, so only the formulas need copying.
        if (min != null) {
            cloned.min = min.clone();
        }
        if (max != null) {
            cloned.max = max.clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AreaColor
                && ComparatorUtils.equals(((AreaColor) obj).min, min)
                && ComparatorUtils.equals(((AreaColor) obj).max, max)
                && ComparatorUtils.equals(((AreaColor) obj).areaColor, areaColor);
    }
}
