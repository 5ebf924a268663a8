/*
 * Models one axis of a rectangular plot for painting and for JSON export. Layout has a fixed
 * order. dealPlotBoundsWithAxisTitle and dealPlotBoundsWithLabel shrink the plot rectangle for the
 * title and the label strip, and the latter records axisLabelWidth. calculateAxisGlyphAttr then
 * takes the final plot rectangle and sets the bounds, originPoint, axisLength and unitLength.
 * getPoint2D reads those to place every tick, grid line, label and arrow. Painting translates to
 * the axis bounds and draws the line, arrow, ticks and non-overlapping labels, while subclasses
 * supply the label texts and the min/max setup. toJSONObject and toVanJSONObject write the
 * settings in two JSON layouts.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.AxisUnitType;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import com.fr.base.DoubleDimension2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * An axis of a rectangular plot. Positions: 1 top, 2 left, 3 bottom, 4 right. The axis works in
 * its own coordinates: its bounds sit next to the plot area (a left axis at negative x), and
 * originPoint is where the cross value lies, on the plot edge. getPoint2D maps an axis value to a
 * point in these coordinates.
 */
public abstract class AxisGlyph extends RectangleGlyph {

    private static final long serialVersionUID = 2913318040766000341L;

    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    /**
     * Length of a main tick in pixels. dealPlotBoundsWithLabel and getLabelBounds also reserve it,
     * so labels sit clear of the ticks.
     */
    protected static final int MAIN_TICK_LENGTH = 5;
    protected static final int SEC_TICK_LENGTH = 3;
    protected static final double LABEL_GAP = 2;
    /**
     * Length of each slanted side of the arrow head drawn by drawArrow.
     */
    private static final double ARROW_SIZE = 5;

    /**
     * Plot height for a vertical axis or plot width for a horizontal one, set by
     * calculateAxisGlyphAttr. It is 0 until then, and drawTicks paints nothing while it is below
     * 1.
     */
    protected double axisLength = 0;
    /**
     * Pixels per axis unit, recomputed by calculateAxisLengthUnit whenever the axis is laid out.
     */
    protected double unitLength = 1;
    /**
     * Position of the cross value in the axis's own bounds-local coordinates, which draw reaches
     * by translating to the bounds origin.
     */
    protected Point2D originPoint = new Point2D.Double(0, 0);

    protected double minValue = 0;
    protected double maxValue = 0;
    /**
     * Kept as a BigDecimal. setMainUnit ignores null, so through the setter it keeps its last
     * non-null value.
     */
    protected BigDecimal mainUnit = BigDecimal.ONE;
    protected double secUnit = 0.2;
    protected boolean isCustomMaxValue = false;
    protected boolean isCustomMinValue = false;
    protected boolean isCustomMainUnit = false;
    protected boolean isCustomSecUnit = false;

    protected boolean isShowAxisLabel = true;
    protected Format format;
    protected TextAttr textAttr = new TextAttr();
    /**
     * Sizes of the first and last label, filled during label measuring. They stay null until a
     * layout with visible labels and at least one label has run.
     */
    protected transient Dimension2D startLabelDim;
    protected transient Dimension2D endLabelDim;

    private int position = BOTTOM;
    private boolean axisReversed = false;
    /**
     * Default 2 draws main ticks outward only (see getTickLine).
     */
    private int tickMarkType = 2;
    private int secTickMarkType = 0;
    /**
     * 0 turns the grid off, as does a null mainGridColor.
     */
    private int mainGridStyle = 0;
    private Color mainGridColor = null;
    private Color lineColor = Color.gray;
    /**
     * 0 hides the axis line and its arrow. Ticks are still drawn.
     */
    private int lineStyle = 1;
    /**
     * When positive, only every labelNumber-th label is tried (see getTickSamplingTime).
     */
    private int labelNumber = 0;
    private boolean labelWrap = false;
    private boolean arrowShow = false;
    private boolean zoom = false;
    private String axisType = "";
    private TitleGlyph titleGlyph;
    /**
     * How far grid lines reach into the plot, across the axis direction.
     */
    private double axisGridLength = 0;
    /**
     * Written by dealPlotBoundsWithLabel and read by calculateAxisGlyphAttr, so the label pass
     * must run first or the axis gets a zero or stale width.
     */
    private transient double axisLabelWidth = 0;
    private boolean drawBetweenTick = false;
    protected transient Cubic cubic;

    /**
     * Sets min, max and units from the data range (honouring custom values).
     */
    public abstract void initMinMaxValue(double min, double max);

    /**
     * @param drawBetweenTick whether categories sit between ticks (bars) rather than on them
     */
    public void setDrawBetweenTick(boolean drawBetweenTick) {
        this.drawBetweenTick = drawBetweenTick;
    }

    public boolean isDrawBetweenTick() {
        return drawBetweenTick;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHorizontal() {
        return position == TOP || position == BOTTOM;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setLabelWrap(boolean labelWrap) {
        this.labelWrap = labelWrap;
    }

    public boolean isLabelWrap() {
        return labelWrap;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public int getLabelNumber() {
        return labelNumber;
    }

    public void setShowAxisLabel(boolean showAxisLabel) {
        this.isShowAxisLabel = showAxisLabel;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public void setArrowShow(boolean arrowShow) {
        this.arrowShow = arrowShow;
    }

    public boolean isArrowShow() {
        return arrowShow;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public boolean isZoom() {
        return zoom;
    }

    public void setAxisType(String axisType) {
        this.axisType = axisType;
    }

    public String getAxisType() {
        return axisType;
    }

    public void setTitleGlyph(TitleGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    public TitleGlyph getTitleGlyph() {
        return titleGlyph;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setCustomMaxValue(boolean customMaxValue) {
        this.isCustomMaxValue = customMaxValue;
    }

    public boolean isCustomMaxValue() {
        return isCustomMaxValue;
    }

    public void setCustomMinValue(boolean customMinValue) {
        this.isCustomMinValue = customMinValue;
    }

    public boolean isCustomMinValue() {
        return isCustomMinValue;
    }

    public void setCustomMainUnit(boolean customMainUnit) {
        this.isCustomMainUnit = customMainUnit;
    }

    public boolean isCustomMainUnit() {
        return isCustomMainUnit;
    }

    public void setCustomSecUnit(boolean customSecUnit) {
        this.isCustomSecUnit = customSecUnit;
    }

    public boolean isCustomSecUnit() {
        return isCustomSecUnit;
    }

    public void setMainUnit(BigDecimal mainUnit) {
        // A null argument is ignored and leaves the previous unit in place.
        if (mainUnit != null) {
            this.mainUnit = mainUnit;
        }
    }

    public double getMainUnit() {
        // A null unit reads as 0, which the tick, grid and tick-count code all treat as "no
        // ticks".
        return mainUnit == null ? 0 : mainUnit.doubleValue();
    }

    public BigDecimal getBigDecimalMainUnit() {
        return mainUnit;
    }

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public double getSecUnit() {
        return secUnit;
    }

    /**
     * ValueAxisGlyph checks this to switch to logarithmic ticks and mapping. At this level it is
     * always off.
     */
    public boolean isLog() {
        return false;
    }

    /**
     * Does nothing here, so isLog stays false for this class.
     */
    public void setLog(boolean log) {
    }

    public boolean isPercentage() {
        return false;
    }

    public AxisUnitType getShowUnit() {
        return null;
    }

    /**
     * @return the number values are divided by before they are shown (for units such as 万)
     */
    public double getDivideUnit() {
        return 1;
    }

    public double getAxisLength() {
        return axisLength;
    }

    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    public double getUnitLength() {
        return unitLength;
    }

    public Point2D getOriginPoint() {
        return originPoint;
    }

    public void setOriginPoint(Point2D originPoint) {
        this.originPoint = originPoint;
    }

    public double getAxisGridLength() {
        return axisGridLength;
    }

    public void setAxisGridLength(double axisGridLength) {
        this.axisGridLength = axisGridLength;
    }

    /**
     * @return the room the labels took in the last layout (width for a vertical axis, height for
     * a horizontal one)
     */
    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    public void setCubic(Cubic cubic) {
        this.cubic = cubic;
    }

    /**
     * @return the value at which the other axis crosses this one
     */
    public double getCrossValue() {
        // All value-to-position math measures distances from this value.
        return minValue;
    }

    /**
     * @return the value at the far end of the axis, where the arrow goes
     */
    public double getArrowValue() {
        return maxValue;
    }

    /**
     * @return the value where the bars and areas start: 0 when the range spans it, else the end
     * nearer to 0
     */
    public double getCrossValueInPlot() {
        double low = Math.min(minValue, maxValue);
        double high = Math.max(minValue, maxValue);
        // Examples: min -5, max 20 gives 0; min 10, max 50 gives 10; min -40, max -10 gives -10.
        if (low <= 0 && high >= 0) {
            return 0;
        }
        return low > 0 ? low : high;
    }

    public int getTickIndex4Value(int num) {
        return num;
    }

    /**
     * Sets the length of one axis unit from the axis length and the value range.
     */
    protected void calculateAxisLengthUnit() {
        // Example: min 0, max 100 on a 400 pixel axis gives 4 pixels per unit. An empty or
        // inverted range falls back to 1 instead of dividing by zero or going negative.
        double delta = getArrowValue() - getCrossValue();
        unitLength = delta <= 0 ? 1 : axisLength / delta;
    }

    public Point2D getPoint2D(int value) {
        return getPoint2D((double) value);
    }

    /**
     * Maps an axis value to a point in axis coordinates.
     */
    public Point2D getPoint2D(double value) {
        // Distance in pixels from the cross value. A horizontal axis grows rightward; a vertical
        // one grows upward, which means decreasing y. Reversal measures from the far end instead.
        // Example: a left axis with origin y 300, axisLength 300, min 0 and unit 3 puts value 20
        // at y 240, or at y 60 when reversed.
        double length = (value - getCrossValue()) * unitLength;
        if (isHorizontal()) {
            double x = hasAxisReversed() ? originPoint.getX() + axisLength - length : originPoint.getX() + length;
            return new Point2D.Double(x, originPoint.getY());
        }
        double y = hasAxisReversed() ? originPoint.getY() - axisLength + length : originPoint.getY() - length;
        return new Point2D.Double(originPoint.getX(), y);
    }

    /**
     * @return the point of a value when it lies on the axis, else null
     */
    public Point2D getPointInBounds(double value) {
        // Taking the min and max of the two ends makes the check work in either order. Both ends
        // count as on the axis.
        double low = Math.min(getCrossValue(), getArrowValue());
        double high = Math.max(getCrossValue(), getArrowValue());
        if (value < low || value > high) {
            return null;
        }
        return getPoint2D(value);
    }

    /**
     * Takes the room of the axis title off the plot bounds.
     */
    public void dealPlotBoundsWithAxisTitle(Rectangle2D plotBounds, int resolution) {
        // Without a non-empty title, neither the title nor the plot bounds change.
        if (titleGlyph == null || titleGlyph.getText() == null || titleGlyph.getText().length() == 0) {
            return;
        }
        // the title glyph draws its text inside a GAP on each side
        Dimension2D text = titleGlyph.preferredDimension(resolution);
        Dimension2D dim = new DoubleDimension2D(text.getWidth() + 2 * TitleGlyph.GAP, text.getHeight() + 2 * TitleGlyph.GAP);
        double w = dim.getWidth() + LABEL_GAP;
        double h = dim.getHeight() + LABEL_GAP;
        // The title is centred along its side at the plot's outer edge, and the plot then loses
        // the title size plus LABEL_GAP on that side. Example: a left title 24 wide on a plot at x
        // 0, width 500 moves the plot to x 26, width 474.
        switch (position) {
            case LEFT:
                titleGlyph.setBounds(new Rectangle2D.Double(plotBounds.getX(), plotBounds.getY() + (plotBounds.getHeight() - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight()));
                plotBounds.setRect(plotBounds.getX() + w, plotBounds.getY(), plotBounds.getWidth() - w, plotBounds.getHeight());
                break;
            case RIGHT:
                titleGlyph.setBounds(new Rectangle2D.Double(plotBounds.getMaxX() - dim.getWidth(), plotBounds.getY() + (plotBounds.getHeight() - dim.getHeight()) / 2, dim.getWidth(), dim.getHeight()));
                plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), plotBounds.getWidth() - w, plotBounds.getHeight());
                break;
            case TOP:
                titleGlyph.setBounds(new Rectangle2D.Double(plotBounds.getX() + (plotBounds.getWidth() - dim.getWidth()) / 2, plotBounds.getY(), dim.getWidth(), dim.getHeight()));
                plotBounds.setRect(plotBounds.getX(), plotBounds.getY() + h, plotBounds.getWidth(), plotBounds.getHeight() - h);
                break;
            // Covers BOTTOM and any position value other than 1, 2 or 4.
            default:
                titleGlyph.setBounds(new Rectangle2D.Double(plotBounds.getX() + (plotBounds.getWidth() - dim.getWidth()) / 2, plotBounds.getMaxY() - dim.getHeight(), dim.getWidth(), dim.getHeight()));
                plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), plotBounds.getWidth(), plotBounds.getHeight() - h);
                break;
        }
    }

    /**
     * Takes the room of the labels and ticks off the plot bounds.
     */
    public void dealPlotBoundsWithLabel(Rectangle2D plotBounds, int resolution) {
        // Room equals the widest label plus the tick and the gap. Labels up to 30 wide take 30 + 5
        // + 2 = 37; hidden labels still take 7.
        double room = getMaxLabelWidthAndInitStartEndLabelDim(resolution) + MAIN_TICK_LENGTH + LABEL_GAP;
        this.axisLabelWidth = room;
        switch (position) {
            case LEFT:
                plotBounds.setRect(plotBounds.getX() + room, plotBounds.getY(), plotBounds.getWidth() - room, plotBounds.getHeight());
                break;
            case RIGHT:
                plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), plotBounds.getWidth() - room, plotBounds.getHeight());
                break;
            case TOP:
                plotBounds.setRect(plotBounds.getX(), plotBounds.getY() + room, plotBounds.getWidth(), plotBounds.getHeight() - room);
                break;
            // BOTTOM and any other position take the room off the plot's bottom.
            default:
                plotBounds.setRect(plotBounds.getX(), plotBounds.getY(), plotBounds.getWidth(), plotBounds.getHeight() - room);
                break;
        }
    }

    /**
     * Places the axis beside the final plot area (given in chart coordinates) and computes its
     * length and unit. The bounds are relative to the plot area's top left.
     */
    public void calculateAxisGlyphAttr(Rectangle2D plotBounds) {
        // Uses the label room recorded by dealPlotBoundsWithLabel, so that method must have run
        // for this layout.
        double room = axisLabelWidth;
        switch (position) {
            // The bounds lie left of the plot at negative x. The origin sits at the bounds' bottom
            // right, which is the plot's bottom-left corner.
            case LEFT:
                setBounds(new Rectangle2D.Double(-room, 0, room, plotBounds.getHeight()));
                originPoint = new Point2D.Double(room, plotBounds.getHeight());
                axisLength = plotBounds.getHeight();
                axisGridLength = plotBounds.getWidth();
                break;
            // The bounds start at the plot's right edge, and the origin at their bottom left is
            // the plot's bottom-right corner.
            case RIGHT:
                setBounds(new Rectangle2D.Double(plotBounds.getWidth(), 0, room, plotBounds.getHeight()));
                originPoint = new Point2D.Double(0, plotBounds.getHeight());
                axisLength = plotBounds.getHeight();
                axisGridLength = plotBounds.getWidth();
                break;
            // The bounds lie above the plot. The origin at their bottom left is the plot's
            // top-left corner.
            case TOP:
                setBounds(new Rectangle2D.Double(0, -room, plotBounds.getWidth(), room));
                originPoint = new Point2D.Double(0, room);
                axisLength = plotBounds.getWidth();
                axisGridLength = plotBounds.getHeight();
                break;
            // The bounds lie below the plot. The origin at their top left is the plot's
            // bottom-left corner.
            default:
                setBounds(new Rectangle2D.Double(0, plotBounds.getHeight(), plotBounds.getWidth(), room));
                originPoint = new Point2D.Double(0, 0);
                axisLength = plotBounds.getWidth();
                axisGridLength = plotBounds.getHeight();
                break;
        }
        // Must follow the switch, because the unit is derived from the axisLength just set.
        calculateAxisLengthUnit();
        // the title was placed in chart coordinates; the axis paints in plot coordinates
        if (titleGlyph != null && titleGlyph.getBounds() != null) {
            Rectangle2D tb = titleGlyph.getBounds();
            titleGlyph.setBounds(new Rectangle2D.Double(tb.getX() - plotBounds.getX(), tb.getY() - plotBounds.getY(), tb.getWidth(), tb.getHeight()));
        }
    }

    /**
     * @return the widest label (height for horizontal axes), remembering the first and last
     * label sizes
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        // Hidden labels need no room and leave the start and end label sizes as they were.
        if (!isShowAxisLabel) {
            return 0;
        }
        double max = 0;
        String[] labels = getLabelTexts();
        // The first label fixes startLabelDim and each later one overwrites endLabelDim, so the
        // last label's size remains. With no labels the result is 0 and both sizes are unchanged.
        for (int i = 0; i < labels.length; i++) {
            Dimension2D dim = getAxisLabelDim(labels[i], resolution);
            if (i == 0) {
                startLabelDim = dim;
            }
            endLabelDim = dim;
            max = Math.max(max, getAxisLabelWidth(labels[i], resolution));
        }
        return max;
    }

    /**
     * @return the texts of the labels this axis shows
     */
    protected abstract String[] getLabelTexts();

    protected Dimension2D getAxisLabelDim(String text, int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
    }

    protected double getAxisLabelWidth(String text, int resolution) {
        Dimension2D dim = getAxisLabelDim(text, resolution);
        // For a horizontal axis the extent across the axis is the label height.
        return isHorizontal() ? dim.getHeight() : dim.getWidth();
    }

    protected int getTickNumber4CalDim() {
        // Example: range 0 to 10 with unit 3 gives ceil(3.33) = 4. A non-positive unit, or an
        // empty or inverted range, still yields at least 1.
        double unit = getMainUnit();
        if (unit <= 0) {
            return 1;
        }
        return Math.max(1, (int) Math.ceil((getArrowValue() - getCrossValue()) / unit));
    }

    /**
     * @return every how many ticks a label is drawn so the labels fit
     */
    protected int getTickSamplingTime() {
        // Example: 3 tries labels 0, 3, 6 and so on. Zero or a negative value tries every label.
        if (labelNumber > 0) {
            return labelNumber;
        }
        return 1;
    }

    @Override
    public void draw(Graphics g, int resolution) {
        // An axis that has not been laid out paints nothing.
        Rectangle2D b = getBounds();
        if (b == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Translating makes the bounds-local coordinates of getPoint2D land correctly. The
        // translation is undone before the title, whose bounds are relative to the plot area.
        g2d.translate(b.getX(), b.getY());
        drawAxisLine(g, resolution);
        g2d.translate(-b.getX(), -b.getY());
        if (titleGlyph != null) {
            titleGlyph.draw(g, resolution);
        }
    }

    /**
     * 3-D axes paint like flat ones on the front face.
     */
    public void draw4ThreeD(Graphics g, int resolution) {
        draw(g, resolution);
    }

    /**
     * Paints the grid lines; the caller has translated to the axis bounds.
     */
    public void drawAxisGrid(Graphics g) {
        // The grid needs a non-zero style, a colour and a positive unit.
        if (mainGridStyle == 0 || mainGridColor == null || getMainUnit() <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        // Stroke and paint are restored afterwards, so later painting is unaffected.
        Stroke oldStroke = g2.getStroke();
        Paint oldPaint = g2.getPaint();
        g2.setPaint(mainGridColor);
        g2.setStroke(GraphHelper.getStroke(mainGridStyle));
        double[] values = getTickValues();
        for (double v : values) {
            Line2D[] lines = getGridLine(v);
            for (Line2D line : lines) {
                g2.draw(line);
            }
        }
        g2.setStroke(oldStroke);
        g2.setPaint(oldPaint);
    }

    /**
     * @return the values where main ticks are drawn
     */
    protected double[] getTickValues() {
        double unit = getMainUnit();
        // Returns no ticks for a non-positive unit or an empty or inverted range.
        if (unit <= 0 || getArrowValue() <= getCrossValue()) {
            return new double[0];
        }
        // The tolerance absorbs floating-point error. Range 0 to 0.3 with unit 0.1 divides to
        // 2.9999999999999996, which would floor to 2. With the tolerance it floors to 3, giving 4
        // ticks: 0, 0.1, 0.2, 0.3.
        int n = (int) Math.floor((getArrowValue() - getCrossValue()) / unit + 1e-9) + 1;
        // Caps the array when a tiny unit meets a huge range.
        n = Math.min(n, 1000);
        double[] values = new double[n];
        for (int i = 0; i < n; i++) {
            // Multiplying i by the unit, rather than adding the unit repeatedly, keeps rounding
            // error from building up.
            values[i] = getCrossValue() + i * unit;
        }
        return values;
    }

    protected Line2D[] getGridLine(double value) {
        Point2D p = getPoint2D(value);
        switch (position) {
            case LEFT:
                // Grid lines run from the tick point into the plot: rightward from a left axis,
                // leftward from a right one, down from a top one and up from a bottom one.
                return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX() + axisGridLength, p.getY())};
            case RIGHT:
                return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX() - axisGridLength, p.getY())};
            case TOP:
                return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX(), p.getY() + axisGridLength)};
            default:
                return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX(), p.getY() - axisGridLength)};
        }
    }

    /**
     * @param tickType 0 none, 1 inside, 2 outside, 3 across
     */
    protected Line2D[] getTickLine(double value, int length, int tickType) {
        if (tickType == 0) {
            return new Line2D[0];
        }
        Point2D p = getPoint2D(value);
        // outward direction
        double dx = 0;
        double dy = 0;
        switch (position) {
            case LEFT:
                dx = -1;
                break;
            case RIGHT:
                dx = 1;
                break;
            case TOP:
                dy = -1;
                break;
            default:
                dy = 1;
                break;
        }
        // Type 1 reaches inward only and type 2 outward only. Type 3, or any other non-zero value,
        // reaches both ways, spanning 2 × length. Example: a left axis, type 2, point (30, 100)
        // and length 5 gives the line from (25, 100) to (30, 100).
        double outer = tickType == 1 ? 0 : length;
        double inner = tickType == 2 ? 0 : length;
        return new Line2D[]{new Line2D.Double(p.getX() + dx * outer, p.getY() + dy * outer,
                p.getX() - dx * inner, p.getY() - dy * inner)};
    }

    protected void drawTickLine(Graphics g, Line2D[] ticks, BasicStroke stroke) {
        Graphics2D g2 = (Graphics2D) g;
        // Only the stroke is swapped and restored; the lines use the current paint.
        Stroke old = g2.getStroke();
        g2.setStroke(stroke);
        for (Line2D tick : ticks) {
            g2.draw(tick);
        }
        g2.setStroke(old);
    }

    /**
     * Paints the axis line with its ticks and labels.
     */
    protected void drawAxisLine(Graphics g, int resolution) {
        Graphics2D g2 = (Graphics2D) g;
        Paint oldPaint = g2.getPaint();
        Stroke oldStroke = g2.getStroke();
        // The line and arrow need both a colour and a non-zero style. Ticks and labels are drawn
        // either way.
        if (lineColor != null && lineStyle != 0) {
            g2.setPaint(lineColor);
            g2.setStroke(GraphHelper.getStroke(lineStyle));
            Point2D start = getPoint2D(getCrossValue());
            Point2D end = getPoint2D(getArrowValue());
            g2.draw(new Line2D.Double(start, end));
            drawArrow(g2, start, end);
        }
        drawTicks(g, resolution);
        g2.setStroke(oldStroke);
        g2.setPaint(oldPaint);
    }

    protected void drawArrow(Graphics2D g2, Point2D start, Point2D end) {
        if (!arrowShow) {
            return;
        }
        // The arrow points along the line from start to end. Its two back corners sit ARROW_SIZE
        // from the tip at 30 degrees (PI/6) either side of the reversed direction, and the
        // triangle is filled.
        double angle = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo((float) end.getX(), (float) end.getY());
        arrow.lineTo((float) (end.getX() - ARROW_SIZE * Math.cos(angle - Math.PI / 6)), (float) (end.getY() - ARROW_SIZE * Math.sin(angle - Math.PI / 6)));
        arrow.lineTo((float) (end.getX() - ARROW_SIZE * Math.cos(angle + Math.PI / 6)), (float) (end.getY() - ARROW_SIZE * Math.sin(angle + Math.PI / 6)));
        arrow.closePath();
        g2.fill(arrow);
    }

    /**
     * Paints main ticks and, where there is room, the labels; labels that would overlap an
     * earlier one are skipped.
     */
    protected void drawTicks(Graphics g, int resolution) {
        // A zero-length axis, as before layout, gets no ticks or labels.
        if (axisLength < 1) {
            return;
        }
        // Ticks always use a 1 pixel stroke, whatever lineStyle is.
        BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        Graphics2D g2 = (Graphics2D) g;
        // With a null line colour the ticks keep whatever paint is current.
        if (lineColor != null) {
            g2.setPaint(lineColor);
        }
        double[] values = getTickValues();
        for (double v : values) {
            drawTickLine(g, getTickLine(v, MAIN_TICK_LENGTH, tickMarkType), stroke);
        }
        // Ticks are drawn even when labels are hidden.
        if (!isShowAxisLabel) {
            return;
        }
        double[] labelValues = getLabelValues();
        String[] labels = getLabelTexts();
        // Collects the boxes of labels already drawn. A label whose box touches any of them is
        // skipped, so earlier labels take priority.
        GeneralPath used = new GeneralPath();
        int step = getTickSamplingTime();
        double offset = getLabelOffset();
        // Stops at the shorter of the value and text arrays, so label i always pairs with value i.
        for (int i = 0; i < labelValues.length && i < labels.length; i += step) {
            Rectangle2D bounds = getLabelBounds(labelValues[i], offset, labels[i], resolution);
            if (!used.intersects(bounds)) {
                drawLabel(g, labelValues[i], offset, labels[i], resolution);
                used.append(bounds, false);
            }
        }
    }

    /**
     * @return the axis values where the labels of getLabelTexts() go
     */
    protected double[] getLabelValues() {
        // Labels default to the tick positions, one per tick value.
        return getTickValues();
    }

    /**
     * @return how far (in axis units) a label sits after its value; categories drawn between ticks
     * use 0.5
     */
    protected double getLabelOffset() {
        // 0 puts each label on its tick.
        return 0;
    }

    protected Rectangle2D getLabelBounds(double value, double labelOffset, String text, int resolution) {
        Dimension2D dim = getAxisLabelDim(text, resolution);
        // The offset is in axis units, so with a unit of 1 an offset of 0.5 centres the label
        // between two ticks.
        Point2D p = getPoint2D(value + labelOffset);
        // Labels sit 7 pixels (tick plus gap) beyond the axis line, centred on the point along the
        // axis. A left label's right edge is at x − 7, and a bottom label's top is at y + 7.
        double gap = MAIN_TICK_LENGTH + LABEL_GAP;
        switch (position) {
            case LEFT:
                return new Rectangle2D.Double(p.getX() - gap - dim.getWidth(), p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
            case RIGHT:
                return new Rectangle2D.Double(p.getX() + gap, p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
            case TOP:
                return new Rectangle2D.Double(p.getX() - dim.getWidth() / 2, p.getY() - gap - dim.getHeight(), dim.getWidth(), dim.getHeight());
            default:
                return new Rectangle2D.Double(p.getX() - dim.getWidth() / 2, p.getY() + gap, dim.getWidth(), dim.getHeight());
        }
    }

    protected void drawLabel(Graphics g, double value, double labelOffset, String text, int resolution) {
        // Uses the same box as the overlap test in drawTicks, so the drawn label matches the box
        // that was checked.
        Rectangle2D bounds = getLabelBounds(value, labelOffset, text, resolution);
        GlyphUtils.drawStrings(g, text, textAttr, bounds, resolution);
    }

    /**
     * @return a value as label text: through the axis format if set, else as a plain number
     */
    protected String formatValue(double value) {
        // Example: 25000 with a divide unit of 10000 is shown as 2.5.
        double shown = value / getDivideUnit();
        if (format != null) {
            try {
                // A Format that cannot format a Double throws IllegalArgumentException, and the
                // plain number text is used instead.
                return format.format(shown);
            } catch (IllegalArgumentException e) {
                return String.valueOf(shown);
            }
        }
        // Keeps at most two decimals and drops trailing zeros: 3.14159 becomes "3.14" and 4.0
        // becomes "4".
        return new DecimalFormat("#.##").format(shown);
    }

    public String getJSAxisType() {
        // Uses the runtime class, so each subclass reports its own simple class name.
        return getClass().getSimpleName();
    }

    public String getVanAxisStringType() {
        return "value";
    }

    public String getAxisName() {
        return "Axis";
    }

    protected void addMinMaxValue(JSONObject jo, Repository repo) throws JSONException {
        // Only user-set bounds and unit are exported; the others are left out of the object.
        if (isCustomMaxValue) {
            jo.put("max", maxValue);
        }
        if (isCustomMinValue) {
            jo.put("min", minValue);
        }
        if (isCustomMainUnit) {
            jo.put("tickInterval", getMainUnit());
        }
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Colours are written as CSS strings, and null colours, text style or title are left out.
        JSONObject jo = super.toJSONObject(repo);
        jo.put("axisType", getJSAxisType());
        jo.put("position", position);
        jo.put("minValue", minValue);
        jo.put("maxValue", maxValue);
        jo.put("mainUnit", getMainUnit());
        jo.put("secUnit", secUnit);
        jo.put("isCustomMaxValue", isCustomMaxValue);
        jo.put("isCustomMinValue", isCustomMinValue);
        jo.put("isShowAxisLabel", isShowAxisLabel);
        jo.put("axisReversed", axisReversed);
        jo.put("tickMarkType", tickMarkType);
        jo.put("secTickMarkType", secTickMarkType);
        jo.put("lineStyle", lineStyle);
        if (lineColor != null) {
            jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        jo.put("mainGridStyle", mainGridStyle);
        if (mainGridColor != null) {
            jo.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        }
        jo.put("labelNumber", labelNumber);
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.toJSONObject(repo));
        }
        return jo;
    }

    @Override
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("type", getVanAxisStringType());
        // Any position other than 1, 2 or 4 maps to "bottom".
        jo.put("position", position == LEFT ? "left" : position == RIGHT ? "right" : position == TOP ? "top" : "bottom");
        jo.put("reversed", axisReversed);
        jo.put("showLabel", isShowAxisLabel);
        jo.put("lineWidth", GraphHelper.getLineStyleSize(lineStyle));
        if (lineColor != null) {
            jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        // Grid settings are exported only when the grid would be painted, meaning it has a colour
        // and a non-zero style.
        if (mainGridColor != null && mainGridStyle != 0) {
            jo.put("gridLineColor", StableUtils.javaColorToCSSColor(mainGridColor));
            jo.put("gridLineWidth", GraphHelper.getLineStyleSize(mainGridStyle));
        }
        addMinMaxValue(jo, repo);
        if (titleGlyph != null && titleGlyph.getText() != null) {
            jo.put("title", JSONObject.create().put("text", titleGlyph.getText()));
        }
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        // The superclass must also report equality. Layout state, format, title, labelWrap, zoom,
        // axisType and drawBetweenTick are not compared.
        if (!(o instanceof AxisGlyph) || !super.equals(o)) {
            return false;
        }
        AxisGlyph a = (AxisGlyph) o;
        return a.position == position && a.axisReversed == axisReversed
                && a.minValue == minValue && a.maxValue == maxValue
                && ComparatorUtils.equals(a.mainUnit, mainUnit) && a.secUnit == secUnit
                && a.isCustomMaxValue == isCustomMaxValue && a.isCustomMinValue == isCustomMinValue
                && a.isCustomMainUnit == isCustomMainUnit && a.isCustomSecUnit == isCustomSecUnit
                && a.isShowAxisLabel == isShowAxisLabel && a.tickMarkType == tickMarkType
                && a.secTickMarkType == secTickMarkType && a.mainGridStyle == mainGridStyle
                && ComparatorUtils.equals(a.mainGridColor, mainGridColor)
                && ComparatorUtils.equals(a.lineColor, lineColor) && a.lineStyle == lineStyle
                && a.labelNumber == labelNumber && a.arrowShow == arrowShow
                && ComparatorUtils.equals(a.textAttr, textAttr);
    }

    @Override
    public int hashCode() {
        // Both inputs are compared in equals, so equal axes hash alike. Example: position 2 and
        // max 100.7 give 62 + 100 = 162.
        return position * 31 + (int) maxValue;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AxisGlyph cloned = (AxisGlyph) super.clone();
        // These three get their own copies, so changing the clone's layout origin, text style or
        // title leaves this axis unchanged.
        cloned.originPoint = (Point2D) originPoint.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (titleGlyph != null) {
            cloned.titleGlyph = (TitleGlyph) titleGlyph.clone();
        }
        return cloned;
    }
}
