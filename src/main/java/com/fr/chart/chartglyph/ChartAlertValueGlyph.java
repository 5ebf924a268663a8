/*
 * Draws an alert line across the plot at a value that a formula gives, measured on a number axis,
 * with optional text above its right end. getAlertValue evaluates the formula on every call, and
 * getLine turns that value into the axis grid line. Drawing, getShape and JSON all depend on that.
 * The value axis must be set through setValuAxisGlyph before anything is drawn; without it, or
 * with a non-numeric value or one outside the axis, there is no line. Graphics state is saved and
 * restored around painting.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseFormula;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * 警戒线 of a number axis, painted across the plot at its value.
 */
public class ChartAlertValueGlyph extends SpecialGlyph {

    private static final long serialVersionUID = 1864311370522624391L;

    private String alertContent = "";
    /**
     * Null means the default font instance is used for measuring and painting.
     */
    private FRFont alertFont;
    /**
     * Clamped to 0–1 when painting, but serialised as stored.
     */
    private float alertLineAlpha = 1.0f;
    private String alertPaneSelectName = "";
    private int alertPosition = 0;
    /**
     * Evaluated again on each getAlertValue call, so the line follows the formula's current
     * result.
     */
    private BaseFormula alertValueFormula;
    private Color lineColor = Color.red;
    /**
     * A style of 0 is replaced by 1 when painting so the line stays visible.
     */
    private int lineStyle = 1;
    private int index;
    /**
     * Null means getLine returns null, so nothing is painted and the shape is null.
     */
    private NumberAxisGlyph valueAxisGlyph;

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public void setAlertFont(FRFont alertFont) {
        this.alertFont = alertFont;
    }

    public void setAlertLineAlpha(float alertLineAlpha) {
        this.alertLineAlpha = alertLineAlpha;
    }

    public void setAlertPaneSelectName(String alertPaneSelectName) {
        this.alertPaneSelectName = alertPaneSelectName;
    }

    public void setAlertPosition(int alertPosition) {
        this.alertPosition = alertPosition;
    }

    public void setAlertValueFormula(BaseFormula alertValueFormula) {
        this.alertValueFormula = alertValueFormula;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setValuAxisGlyph(NumberAxisGlyph valueAxisGlyph) {
        this.valueAxisGlyph = valueAxisGlyph;
    }

    /**
     * @return the alert value, NaN when the formula gives no number
     */
    public double getAlertValue() {
        Number n = ChartBaseUtils.formula2Number(alertValueFormula);
        // NaN is the signal getLine checks to draw nothing.
        return n == null ? Double.NaN : n.doubleValue();
    }

    private TextAttr getTextAttr() {
        return new TextAttr(alertFont == null ? FRFont.getInstance() : alertFont);
    }

    public Dimension2D preferredDimension(int resolution) {
        String text = alertContent == null ? "" : alertContent;
        return GlyphUtils.calculateTextDimensionWithRotation(text, getTextAttr(), resolution);
    }

    private Line2D getLine() {
        double value = getAlertValue();
        // A line exists only when an axis is set, the value is a number and the axis reports a
        // point in its bounds for it.
        if (valueAxisGlyph == null || Double.isNaN(value) || valueAxisGlyph.getPointInBounds(value) == null) {
            return null;
        }
        Line2D[] lines = valueAxisGlyph.getGridLine(value);
        // Only the first grid line the axis returns for the value is used.
        return lines.length == 0 ? null : lines[0];
    }

    /**
     * Paints the line and its text; the caller has translated to the axis bounds.
     */
    @Override
    public void draw(Graphics g, int resolution) {
        Line2D line = getLine();
        if (line == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Paint, stroke and composite are saved here and restored at the end, so later painting is
        // unaffected.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        Composite oldComposite = g2d.getComposite();
        // AlphaComposite.getInstance throws IllegalArgumentException for alpha outside 0–1, so the
        // value is clamped first; 1.5 becomes 1.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alertLineAlpha))));
        g2d.setPaint(lineColor == null ? Color.red : lineColor);
        g2d.setStroke(GraphHelper.getStroke(lineStyle == 0 ? 1 : lineStyle));
        g2d.draw(line);
        if (alertContent != null && alertContent.length() > 0) {
            Dimension2D dim = preferredDimension(resolution);
            // The text box ends at the line's right end and sits just above its upper end. For a
            // line from (0,100) to (400,100) and 60×12 text, the box is at (340,88).
            double x = Math.max(line.getX1(), line.getX2()) - dim.getWidth();
            double y = Math.min(line.getY1(), line.getY2()) - dim.getHeight();
            GlyphUtils.drawStrings(g2d, alertContent, getTextAttr(), new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight()), resolution);
        }
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    @Override
    public Shape getShape() {
        // Null when there is no line, for the same reasons draw paints nothing.
        return getLine();
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("alertContent", alertContent);
        jo.put("alertValue", getAlertValue());
        jo.put("alertLineAlpha", alertLineAlpha);
        jo.put("alertPosition", alertPosition);
        jo.put("alertPaneSelectName", alertPaneSelectName);
        jo.put("lineStyle", lineStyle);
        if (lineColor != null) {
            jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        jo.put("index", index);
        return jo;
    }

    /**
     * @param axisPosition position of the axis the line belongs to
     * @return the plot line of the vancharts axis
     */
    public JSONObject toVanJSONObject(Repository repo, int axisPosition) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("value", getAlertValue());
        jo.put("width", GraphHelper.getLineStyleSize(lineStyle));
        if (lineColor != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(lineColor));
        }
        jo.put("opacity", alertLineAlpha);
        JSONObject label = JSONObject.create().put("text", alertContent == null ? "" : alertContent);
        // A left or right axis gives the label "right"; any other position gives "top".
        label.put("align", axisPosition == AxisGlyph.LEFT || axisPosition == AxisGlyph.RIGHT ? "right" : "top");
        jo.put("label", label);
        return jo;
    }
}
