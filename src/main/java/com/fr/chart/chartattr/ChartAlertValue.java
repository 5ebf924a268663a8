/*
 * Holds the settings of one alert line (its value formula, text, font, opacity, pane name,
 * position, colour and line style) and carries them to and from XML. readXML fills the fields from
 * child elements and writeXML writes the same children back. dealFormula hands the value formula
 * to a processor, so a caller can evaluate or inspect it together with the chart's other formulas.
 * equals compares every field while hashCode uses only the text, and clone gives the copy its own
 * formula so that evaluating one copy leaves the other's formula untouched.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 警戒线: a line across the plot at a value of a number axis, with an optional text.
 */
public class ChartAlertValue implements XMLable {

    private static final long serialVersionUID = -3346913584624402318L;
    public static final String XML_TAG = "ChartAlertValue";

    /**
     * May be null through the setter or the constructor; dealFormula, writeXML and clone all skip
     * a null formula.
     */
    private BaseFormula alertValueFormula;
    private String alertContent = "";
    private FRFont alertFont = FRFont.getInstance();
    private float alertLineAlpha = 1.0f;
    private String alertPaneSelectName = "";
    private int alertPosition = 0;
    private Color lineColor = Color.red;
    private int lineStyle = 1;

    public ChartAlertValue() {
        // A new alert line starts with the constant formula 0 as its value.
        this(BaseFormula.createFormulaBuilder().build("0"));
    }

    public ChartAlertValue(BaseFormula alertValueFormula) {
        this.alertValueFormula = alertValueFormula;
    }

    public BaseFormula getAlertValueFormula() {
        return alertValueFormula;
    }

    public void setAlertValueFormula(BaseFormula alertValueFormula) {
        this.alertValueFormula = alertValueFormula;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    public FRFont getAlertFont() {
        return alertFont;
    }

    public void setAlertFont(FRFont alertFont) {
        this.alertFont = alertFont;
    }

    public float getAlertLineAlpha() {
        return alertLineAlpha;
    }

    public void setAlertLineAlpha(float alertLineAlpha) {
        this.alertLineAlpha = alertLineAlpha;
    }

    public String getAlertPaneSelectName() {
        return alertPaneSelectName;
    }

    public void setAlertPaneSelectName(String alertPaneSelectName) {
        this.alertPaneSelectName = alertPaneSelectName;
    }

    public int getAlertPosition() {
        return alertPosition;
    }

    public void setAlertPosition(int alertPosition) {
        this.alertPosition = alertPosition;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void dealFormula(FormulaProcessor processor) {
        // Only the value formula takes part in formula processing; the text, font and other
        // settings are plain values.
        if (alertValueFormula != null) {
            processor.dealWith(alertValueFormula);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Attributes of the element itself are ignored and everything is carried by child
        // elements, so the reader's attribute pass returns at once.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // Each default here matches the field's initial value, so an Attr element that lacks
            // an attribute gives the same state as a new instance.
            alertContent = reader.getAttrAsString("alertContent", "");
            alertLineAlpha = reader.getAttrAsFloat("alertLineAlpha", 1.0f);
            alertPaneSelectName = reader.getAttrAsString("alertPaneSelectName", "");
            alertPosition = reader.getAttrAsInt("alertPosition", 0);
            lineColor = reader.getAttrAsColor("lineColor", Color.red);
            lineStyle = reader.getAttrAsInt("lineStyle", 1);
        } else if (BaseFormula.XML_TAG.equals(tag)) {
            // A new empty formula is built and then filled by the reader, replacing whatever
            // formula object was held before.
            alertValueFormula = BaseFormula.createFormulaBuilder().build();
            reader.readXMLObject(alertValueFormula);
        } else if (BaseXMLUtils.isFRFontTagName(tag)) {
            alertFont = BaseXMLUtils.readFRFont(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alertContent", alertContent).attr("alertLineAlpha", alertLineAlpha)
                .attr("alertPaneSelectName", alertPaneSelectName).attr("alertPosition", alertPosition)
                .attr("lineStyle", lineStyle);
        // A null colour is left out of the XML, and readXML then falls back to red, so null does
        // not survive a save and reload.
        if (lineColor != null) {
            writer.attr("lineColor", lineColor);
        }
        writer.end();
        // The children are written as Attr, formula, font; readXML matches them by tag name, so it
        // does not rely on this order.
        if (alertValueFormula != null) {
            alertValueFormula.writeXML(writer);
        }
        if (alertFont != null) {
            BaseXMLUtils.writeFRFont(writer, alertFont);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChartAlertValue)) {
            return false;
        }
        ChartAlertValue v = (ChartAlertValue) o;
        return ComparatorUtils.equals(v.alertValueFormula, alertValueFormula)
                && ComparatorUtils.equals(v.alertContent, alertContent)
                && ComparatorUtils.equals(v.alertFont, alertFont)
                && v.alertLineAlpha == alertLineAlpha
                && ComparatorUtils.equals(v.alertPaneSelectName, alertPaneSelectName)
                && v.alertPosition == alertPosition
                && ComparatorUtils.equals(v.lineColor, lineColor)
                && v.lineStyle == lineStyle;
    }

    @Override
    public int hashCode() {
        // Hashing only the text agrees with equals, because equal alerts always have equal text;
        // alerts that differ only in other fields share a hash.
        return alertContent == null ? 0 : alertContent.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the font and colour objects are shared with the
        // original and only the formula gets its own copy.
        ChartAlertValue cloned = (ChartAlertValue) super.clone();
        if (alertValueFormula != null) {
            cloned.alertValueFormula = alertValueFormula.clone();
        }
        return cloned;
    }
}
