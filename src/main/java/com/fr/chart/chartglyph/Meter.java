/*
 * Draws a dial gauge for one value inside a rectangle: coloured range bands, tick marks with
 * labels, the current value and units text, a triangular needle and an optional title. Each draw
 * first rewrites state on the MeterStyle (tick size and, in design type 0, an automatic range
 * split into three bands). It then derives transient layout values (centre, radius, angles, band
 * width) from the bounds, and only then paints, with the graphics origin moved to the bounds
 * corner. All angles come from valueToAngle, which maps the style's start..end range linearly onto
 * a sweep centred on straight up that runs clockwise on screen. getShape exposes the arc computed
 * by the last draw, or the plain bounds before any draw.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseFormula;
import com.fr.base.DoubleDimension2D;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartComparatorUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Meter extends SpecialGlyph {

    private static final long serialVersionUID = 3950923513149375891L;

    private static final double TITLE_GAP = 7;
    /**
     * Degrees added in valueToAngle so the middle of every sweep points straight up, and used in
     * drawArrow as the right-angle offset for the needle's two base points.
     */
    private static final double BASIC_ANGLE = 90;    //角度
    /**
     * Dial sweeps in degrees; initTransientValue always sets the style's meter angle to exactly
     * one of these three, chosen from the maximum arrow angle.
     */
    protected static final int CIR = 360;
    protected static final int PIE = 180;
    protected static final int CHORD = 270;

    /**
     * Number of major tick steps that the automatic range spans; getTickSize divides its span by
     * it and dealWhenPlus/dealWhenMinus multiply by it.
     */
    private static final int INTERVAL = 9;

    /**
     * Margin subtracted from both the usable width and height before the radius is fitted.
     */
    protected static final double METER_WIDTH_OFF = 8;

    private static final int TEN = 10;

    /**
     * Seed step for the tick-size search in getTickSize, scaled up by powers of ten for wider
     * ranges.
     */
    private static final double BASE = 0.09;
    /**
     * The constants from here to POINTER_END are fractions of the radius, so the whole dial scales
     * with it.
     */
    private static final double CURRENT_GAP = 0.18;
    private static final double UNIT_GAP = 0.22;     //displayer 的显示
    private static final double ARC_WIDTH = 0.24;
    private static final double POINTER_INNER = 0.04;  //表盘圆心
    private static final double POINTER_OUTER = 0.06;  //表盘圆心
    private static final double POINTER_END = 0.74;

    /**
     * Only the 180° sweep is below this, so only a half dial gets the OFFANGLE adjustment in
     * calculateMeterShape.
     */
    protected static final double METER_ANOTHER_ANGLE = 190;

    protected static final double OFFANGLE=5;
    /**
     * Raw value, not divided by the order factor; the display and labels divide by getOrder()
     * themselves.
     */
    protected double value;

    protected TextGlyph titleGlyph;

    /**
     * Written to on every draw (intervals, start/end values, tick size, meter angle, value text
     * colour), so its content after a draw reflects this meter's value.
     */
    protected MeterStyle meterStyle;

    //当前仪表的显示在哪个区域.
    protected Rectangle2D bounds;

    //一些控制值. 预先计算好的.
    //--------------------------
    //表盘的中心位置
    protected transient double meterMiddleX;
    /**
     * Set so it is never above half of the bounds height (see adjuetRadius).
     */
    protected transient double meterMiddleY;

    //表盘的半径.
    protected transient double radius;
    //弧线的起始位置.
    protected transient double startAngle;
    //弧线的弧度
    protected transient double extentAngle;

    /**
     * Arc closure type for meterShape: CHORD for 270°, OPEN for a full circle, PIE only for sweeps
     * under 180°.
     */
    protected transient int joinType;

    protected transient double maxOuterSize = 0;
    /**
     * Radial thickness of the coloured interval band, set to 24% of the radius in
     * initTransientValue.
     */
    protected transient double arcWidth = 0;      //弧线长度

    /**
     * Zero until a title exists, so the layout reserves no vertical space for a missing title.
     */
    protected transient Dimension2D titleDim = new DoubleDimension2D(0, 0);

    /**
     * Stored relative to the bounds corner; only getShape reads it, shifting it back to absolute
     * coordinates.
     */
    protected Arc2D meterShape;

    /**
     * 构造函数.
     */
    public Meter() {

    }

    /**
     * The style is required before draw, since every drawing step reads it without a null check.
     */
    public Meter(TextGlyph title, double value, MeterStyle meterStyle) {
        this.setTitle(title);
        this.setValue(value);
        this.meterStyle = meterStyle;
    }

    /**
     * 设置仪表显示的区域
     *
     * @param bounds 仪表显示的区域.
     */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * 获得仪表显示的区域
     *
     * @return 仪表显示的区域.
     */
    public Rectangle2D getBounds() {
        return this.bounds;
    }

    /**
     * 画出仪表.
     *
     * @param g2d         画笔
     * @param defResoluti int
     */
    public void draw(Graphics g2d, int defResoluti) {

        // Must precede initTransientValue: in automatic mode it rewrites the start and end values
        // that the layout and angle calculations read.
        resetBeforeDraw();

        initTransientValue(defResoluti);

        Graphics2D g2 = (Graphics2D) g2d;
        // Every coordinate computed below is relative to the bounds corner; the translation is
        // undone at the end of the method.
        g2.translate(bounds.getX(), bounds.getY());

        // A bounds area too small for the margins leaves the radius at zero, and then only the
        // title is drawn.
        if (radius > 0) {
            //draw 区间管理
            int count = this.meterStyle.getIntervalCount();
            for (int i = 0; i < count; i++) {
                MeterInterval interval = this.meterStyle.getInterval(i);
                // Bands are painted first, so the tick lines, labels, value text and needle all
                // land on top of them.
                drawArcForInterval(g2, interval, i);
            }
            //draw ticks
            drawTicks(g2, defResoluti);
            //draw display
            drawDisplay(g2, defResoluti);

            //draw arrow
            drawArrow(g2);

        }

        //draw title
        drawTitle(g2, defResoluti);
        // Restores the caller's origin; the title was drawn before this, still in bounds-relative
        // coordinates.
        g2.translate(-bounds.getX(), -bounds.getY());

    }

    protected void drawTitle(Graphics2D g2, int defResoluti) {
        if (this.titleGlyph != null && this.meterStyle.isShowCateName()) {
            // Centres the title horizontally and puts its bottom edge at the top of the circle
            // (centre Y minus radius).
            this.titleGlyph.setBounds(new Rectangle2D.Double(meterMiddleX - titleDim.getWidth() / 2, meterMiddleY - titleDim.getHeight() - radius, titleDim.getWidth(), titleDim.getHeight()));// 标题
            this.getTitle().draw(g2, defResoluti);
        }
    }

    public void resetBeforeDraw() {
        // The intervals are cleared and rebuilt from the current value; in design type 0
        // resetAutoMax clears them again and replaces them.
        meterStyle.clearAllInterval();
        meterStyle.convertAreaColor2List(this.value);
        // The tick size comes from the range as it stands before resetAutoMax, and
        // dealWhenPlus/dealWhenMinus then read it back to build the new range, so this order
        // matters.
        double size = this.getTickSize();
        meterStyle.setTickSize(
                BaseFormula.createFormulaBuilder().build(Double.toString(size))
        );
        this.resetAutoMax();
    }

    private void dealWhenPlus() {
        meterStyle.clearAllInterval();
        double order = 0;
        // Range is nine tick steps scaled by the order factor; e.g. tick size 10 and order 0
        // (factor 1) give 0..90.
        double endValue = order + this.meterStyle.getTickSizeFormula() * INTERVAL * getOrder();
        this.meterStyle.setStartValue(BaseFormula.createFormulaBuilder().build(order));
        this.meterStyle.setEndValue(
                BaseFormula.createFormulaBuilder().build(endValue)
        );
        // The range is cut into three equal bands, red, yellow and green from low to high; for
        // 0..90 they are 0..30, 30..60 and 60..90.
        MeterInterval MeterInterval_0 = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Region"),
                BaseFormula.createFormulaBuilder().build(order),
                BaseFormula.createFormulaBuilder().build(endValue / 3));
        MeterInterval_0.setBackgroundColor(new Color(231, 71, 62));
        meterStyle.addInterval(MeterInterval_0);
        MeterInterval MeterInterval_1 = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Region"),
                BaseFormula.createFormulaBuilder().build(endValue / 3),
                BaseFormula.createFormulaBuilder().build(2 * endValue / 3));
        MeterInterval_1.setBackgroundColor(new Color(252, 210, 9));
        meterStyle.addInterval(MeterInterval_1);
        MeterInterval MeterInterval_2 = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Region"),
                BaseFormula.createFormulaBuilder().build(2 * endValue / 3),
                BaseFormula.createFormulaBuilder().build(endValue));
        MeterInterval_2.setBackgroundColor(new Color(77, 184, 73));
        meterStyle.addInterval(MeterInterval_2);
    }

    private void dealWhenMinus() {
        meterStyle.clearAllInterval();
        // Mirror of dealWhenPlus below zero: tick size 10 and factor 1 give -90..0 with bands
        // -90..-60, -60..-30 and -30..0, coloured in the same red, yellow, green order.
        double startValue = -this.meterStyle.getTickSizeFormula() * INTERVAL * getOrder();
        double endValue = 0;
        this.meterStyle.setStartValue(BaseFormula.createFormulaBuilder().build(startValue));
        this.meterStyle.setEndValue(
                BaseFormula.createFormulaBuilder().build(endValue)
        );
        MeterInterval MeterInterval_0 = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Region"),
                BaseFormula.createFormulaBuilder().build(startValue),
                BaseFormula.createFormulaBuilder().build(2 * startValue / 3));
        MeterInterval_0.setBackgroundColor(new Color(231, 71, 62));
        meterStyle.addInterval(MeterInterval_0);
        MeterInterval MeterInterval_1 = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Region"),
                BaseFormula.createFormulaBuilder().build(2 * startValue / 3),
                BaseFormula.createFormulaBuilder().build(startValue / 3));
        MeterInterval_1.setBackgroundColor(new Color(252, 210, 9));
        meterStyle.addInterval(MeterInterval_1);
        MeterInterval MeterInterval_2 = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Region"),
                BaseFormula.createFormulaBuilder().build(startValue / 3),
                BaseFormula.createFormulaBuilder().build(endValue));
        MeterInterval_2.setBackgroundColor(new Color(77, 184, 73));
        meterStyle.addInterval(MeterInterval_2);
    }

    private void resetAutoMax() {
        // Only design type 0 replaces the range; a value of exactly 0 takes the positive branch.
        if (meterStyle.getDesignType() == 0) {
            if (value < 0) {
                dealWhenMinus();
            } else {
                dealWhenPlus();
            }
        }
    }

    private Dimension2D getCurrentValueDim(int defResoluti) {
        // Mirrors the text drawDisplay will show, so adjuetRadius can reserve room for it below
        // the centre.
        double doubleValue = dealWithDoubleValue(this.value / this.getOrder());
        return GlyphUtils.calculateTextDimensionWithNoRotation(new Double(doubleValue).toString(), this.meterStyle.getValueTextAttr(), defResoluti);
    }

    protected double dealWithDoubleValue(double value) {
        // Rounds to at most two decimals; Locale.ROOT keeps '.' as the separator so parseDouble
        // accepts the result, e.g. 3.14159 gives 3.14 and 1234.5 stays 1234.5.
        DecimalFormat decimalFormat = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.ROOT));
        String num = decimalFormat.format(value);
        return Double.parseDouble(num);
    }

    protected double getOrder() {
        // Factor of ten to the style's order; e.g. order 2 gives 100, and values and labels are
        // shown divided by it.
        return Math.pow(TEN, this.meterStyle.getOrder());
    }

    private double getTickSize() {
        double order = getOrder();
        // Both branches grow a step (0.09 times a power of ten) until a whole multiple covers the
        // span, then return a ninth of that multiple as the tick size.
        if ((this.meterStyle.getEndValueFormula() - this.meterStyle.getStartValueResult()) / order < TEN) {
            BigDecimal base = new BigDecimal(Double.toString(BASE));
            BigDecimal endV = new BigDecimal(Double.toString(this.meterStyle.getEndValueFormula() / order));
            BigDecimal startV = new BigDecimal(Double.toString(this.meterStyle.getStartValueResult() / order));
            BigDecimal gap = endV.subtract(startV);
            while (gap.doubleValue() > 1) {
                // Dividing gap by itself gives 1 (scale 10, rounding mode 6 is HALF_EVEN), so this
                // loop runs at most once: span 0..5 gives base 0.9, tickSize 5.4 and a result of
                // about 0.6.
                gap = gap.divide(gap, 10, 6);
                base = base.multiply(new BigDecimal(Double.toString(TEN)));
            }
            BigDecimal tickSize = base;
            // With a span of 1 or less the base stays 0.09; e.g. span 0.5 stops at 0.54 and gives
            // about 0.06, and an empty or negative span returns 0.01.
            while (tickSize.doubleValue() < (endV.subtract(startV)).doubleValue()) {
                tickSize = tickSize.add(base);
            }

            return tickSize.doubleValue() / INTERVAL;
        } else {
            double base = BASE;
            double endV = this.meterStyle.getEndValueFormula() / order;
            double startV = this.meterStyle.getStartValueResult() / order;
            double gap = endV - startV;
            // Span 0..100: gap 100→10→1 raises the base to 9, tickSize climbs to 108 (twelve
            // steps), and the result is 12.
            while (gap > 1) {
                gap = gap / TEN;
                base = base * TEN;
            }
            double tickSize = base;
            while (tickSize < (endV - startV)) {
                tickSize += base;
            }
            return tickSize / INTERVAL;
        }
    }

    /*
     * 一些临时变量, 用来控制画图的.
     */
    protected void initTransientValue(int defReso) {
        //compute titleDim.
        if (titleGlyph != null) {
            // Title size must be known before fitting the radius, because the title takes height
            // above the dial.
            titleDim = GlyphUtils.calculateTextDimensionWithNoRotation(this.titleGlyph.getText(), this.getMeterStyle().getTitleTextAttr(), defReso);
        }

        // Picks the smallest of 180, 270 or 360 degrees that holds the maximum arrow angle; e.g.
        // 200 becomes 270.
        if (this.meterStyle.getMaxArrowAngle() <= PIE) {
            this.meterStyle.setMeterAngle(PIE);
        } else if (this.meterStyle.getMaxArrowAngle() <= CHORD) {
            this.meterStyle.setMeterAngle(CHORD);
        } else {
            this.meterStyle.setMeterAngle(CIR);
        }

        double top = 6;
        double bottom = 6;
        // Usable width and height after the margins, and after the title height for the vertical
        // one.
        double halfWidth = bounds.getWidth() - METER_WIDTH_OFF - top;
        double halfHeight = bounds.getHeight() - METER_WIDTH_OFF - bottom - titleDim.getHeight();

        meterMiddleX = bounds.getWidth() / 2;
        // Sets both radius and centre Y; the band width and arc shape below depend on the radius.
        calculateMiddleYAndRadius(halfWidth, halfHeight, defReso);

        arcWidth = ARC_WIDTH * radius;

        calculateMeterShape();
    }

    protected void calculateMiddleYAndRadius(double halfWidth, double halfHeight, int defReso) {
        // A full circle needs a height and width of 2r, a 270° dial r(1+sin45°) ≈ 1.71r of height,
        // and a half dial r of height and 2r of width.
        if (this.meterStyle.getMeterAngle() == CIR) {
            radius = Math.min(halfWidth, halfHeight) / 2;
        } else {
            int realAngle = getMeterStyle().getMeterAngle();
            if (realAngle > PIE) {
                int currentAngle = (realAngle - PIE) / 2;
                // For 270° this is (270-180)/2 = 45°, how far the arc dips below the centre line
                // on each side.
                radius = Math.min(halfHeight / (1 + Math.sin(currentAngle * Math.PI / 180.0)), halfWidth / 2);
            } else {
                radius = Math.min(halfHeight, halfWidth / 2);
            }
        }
        // Centre sits one radius below the title so the top of the circle meets the title's bottom
        // edge.
        meterMiddleY = radius + titleDim.getHeight();
        adjuetRadius(halfWidth, halfHeight, defReso);
    }

    protected void adjuetRadius(double halfWidth, double halfHeight, int defReso) {
        int realAngle = getMeterStyle().getMeterAngle();
        // Space needed under the centre for the value text plus 18% of the radius.
        double currentValueHeight = getCurrentValueDim(defReso).getHeight() + radius * CURRENT_GAP;
        if (meterMiddleY + currentValueHeight > this.bounds.getHeight()) {
            // If that space would pass the bottom of the bounds, the available height shrinks by
            // the overflow, e.g. centre 150 + text 60 in height 200 removes 10.
            halfHeight -= (meterMiddleY + currentValueHeight - this.bounds.getHeight());
        }

        // Clamped so tiny bounds give a zero radius (which makes draw skip the dial) rather than a
        // negative one.
        halfWidth = Math.max(0, halfWidth);
        halfHeight = Math.max(0, halfHeight);
        if (realAngle == CIR) {
            radius = Math.min(halfWidth, halfHeight) / 2;
        } else if (realAngle > PIE) {
            int currentAngle = (realAngle - PIE) / 2;
            radius = Math.min(halfHeight / (1 + Math.sin(currentAngle * Math.PI / 180.0)), halfWidth / 2);
        } else {
            radius = Math.min(halfHeight, halfWidth / 2);
        }

        meterMiddleY = radius + titleDim.getHeight();
        // A small dial is pushed down to at least the vertical middle; e.g. height 200, title 20
        // and radius 60 give 80, raised to 100.
        this.meterMiddleY = Math.max(meterMiddleY, this.bounds.getHeight() / 2);
    }

    protected void calculateMeterShape() {
        // For a 180° sweep the start value maps to 180° and the end to 0°, giving an extent of
        // -180 (clockwise); for 270° it is 225° with extent -270.
        startAngle = valueToAngle(meterStyle.getStartValueResult(), getMeterStyle().getMeterAngle());
        extentAngle = valueToAngle(meterStyle.getEndValueFormula(), getMeterStyle().getMeterAngle()) - startAngle;
        joinType = Arc2D.OPEN;
        if (this.meterStyle.getMeterAngle() >= PIE) {
            joinType = Arc2D.CHORD;
            if (this.meterStyle.getMeterAngle() == CIR) {
                joinType = Arc2D.OPEN;
                // A full circle is forced to a positive 360° extent so the shape closes regardless
                // of the computed angles.
                extentAngle = CIR;
            }
        } else {
            joinType = Arc2D.PIE;
        }
        if (meterStyle.getMeterAngle() < METER_ANOTHER_ANGLE) {
            // Half dial: start 180 becomes 185 and extent -180 becomes -190, so the shape sweeps
            // from 185° down to -5°.
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, radius * 2, radius * 2, startAngle + OFFANGLE, extentAngle - 2 * OFFANGLE, joinType);
        } else {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius, radius * 2, radius * 2, startAngle, extentAngle, joinType);
        }
    }

    private void drawArrow(Graphics g2d) {
        Graphics2D g2 = (Graphics2D) g2d;
        //draw indicate arrow
        Paint prepaint = g2.getPaint();

        g2.setPaint(getColor4CurrentValue());

        // Half-open test: a value below the start or equal to or above the end draws no needle and
        // no hub.
        if ((getValue() >= this.meterStyle.getStartValueResult()) && (getValue() < this.meterStyle.getEndValueFormula())) {
            // Uses the maximum arrow angle rather than the meter angle, the same mapping as the
            // bands and ticks.
            double arrowAngle = valueToAngle(value, this.meterStyle.getMaxArrowAngle());
            double outerPointX = meterMiddleX + POINTER_END * radius * Math.cos(arrowAngle * Math.PI / 180.0);
            // Screen Y grows downward, so the sine term is subtracted to put positive angles above
            // the centre.
            double outerPointY = (meterMiddleY - POINTER_END * radius * Math.sin(arrowAngle * Math.PI / 180.0));

            // 大区间的起始点.
            double innerPoint1X = meterMiddleX + (radius * POINTER_OUTER * Math.cos((arrowAngle - BASIC_ANGLE) * Math.PI / 180));
            double innerPoint1Y = meterMiddleY - (radius * POINTER_OUTER * Math.sin((arrowAngle - BASIC_ANGLE) * Math.PI / 180));

            double innerPoint2X = meterMiddleX + (radius * POINTER_OUTER * Math.cos((arrowAngle + BASIC_ANGLE) * Math.PI / 180));
            double innerPoint2Y = meterMiddleY - (radius * POINTER_OUTER * Math.sin((arrowAngle + BASIC_ANGLE) * Math.PI / 180));

            GeneralPath pathPoint = new GeneralPath();
            pathPoint.moveTo((float) outerPointX, (float) outerPointY);
            pathPoint.lineTo((float) innerPoint1X, (float) innerPoint1Y);
            pathPoint.lineTo((float) innerPoint2X, (float) innerPoint2Y);
            pathPoint.closePath();
            g2.fill(pathPoint);

            //画表盘中心圆
            double dashWidth = radius * POINTER_OUTER;
            // Hub disc in the needle colour with a white disc of 4% of the radius on top, drawn
            // after the needle so it covers the needle's base.
            g2.fill(new Arc2D.Double(meterMiddleX - dashWidth, meterMiddleY - dashWidth,
                    dashWidth * 2, dashWidth * 2,
                    0, CIR, Arc2D.PIE));
            g2.setPaint(Color.white);
            dashWidth = radius * POINTER_INNER;
            g2.fill(new Arc2D.Double(meterMiddleX - dashWidth, meterMiddleY - dashWidth,
                    dashWidth * 2, dashWidth * 2,
                    0, CIR, Arc2D.PIE));
        }
        // Restores the paint changed above so later drawing is not tinted by the needle colour.
        g2.setPaint(prepaint);
    }

    protected Color getColor4CurrentValue() {
        int count = meterStyle.getIntervalCount();
        for (int i = 0; i < count; i++) {
            MeterInterval interval = meterStyle.getInterval(i);
            // First interval whose half-open range contains the value wins; with none, the needle
            // and value text fall back to black.
            if (interval.getStartValueResult() <= this.value && interval.getEndValueResult() > this.value) {
                return interval.getBackgroundColor();
            }
        }
        return Color.black;
    }

    public Shape getShape() {
        if (meterShape == null) {
            return bounds;
        }
        // meterShape is bounds-relative because draw translates the graphics, so the bounds offset
        // is added back here.
        return new Arc2D.Double(meterShape.getX() + bounds.getX(), meterShape.getY() + bounds.getY(), meterShape.getWidth(), meterShape.getHeight(), meterShape.getAngleStart(), meterShape.getAngleExtent(), meterShape.getArcType());
    }

    protected double valueToAngle(double v, int style) {
        double minv = getMeterStyle().getStartValueResult();
        double rv = v - minv;
        // Linear map: e.g. style 180 over 0..90 gives 180° at 0, 90° (straight up) at 45 and 0° at
        // 90; style 360 puts both ends at 270°.
        return (style / 2) + BASIC_ANGLE - rv / (getMeterStyle().getEndValueFormula() - getMeterStyle().getStartValueResult()) * style;
    }

    /**
     * 画出部分的弧线.
     *
     * @param g2d      画笔
     * @param interval 区间.
     * @param sizeInt  区间序号,计算每一个区间弧线的起始量.
     */
    private void drawArcForInterval(Graphics2D g2d, MeterInterval interval, int sizeInt) {
        //计算好方位或者角度.
        Paint prePaint = g2d.getPaint();
        Stroke preStroke = g2d.getStroke();

        g2d.setPaint(interval.getBackgroundColor());
        g2d.setStroke(new BasicStroke(3));

        // Both ends are clamped into the style's start..end range before being turned into angles.
        double lastArcStart = deal4Begin(sizeInt, interval);
        double lastArcEnd = deal4End(sizeInt, interval);

        // An interval that ends before it starts (after clamping) draws nothing, but paint and
        // stroke are still restored.
        if (lastArcStart > lastArcEnd) {
            g2d.setStroke(preStroke);
            g2d.setPaint(prePaint);
            return;
        }
        double angleStart = valueToAngle(lastArcStart, getMeterStyle().getMaxArrowAngle());
        // Despite the name, this local is the end angle; the arc extent is end minus start, and it
        // hides the field of the same name.
        double extentAngle = valueToAngle(lastArcEnd, getMeterStyle().getMaxArrowAngle());

        float arcStart = (float) (radius - arcWidth);
        float arcEnd = (float) (radius);

        // The band is filled by drawing concentric open arcs one pixel apart, each with a 3-pixel
        // stroke, from radius minus arcWidth out to the radius.
        for (float arcRadius = arcStart; arcRadius < arcEnd; arcRadius++) {
            Rectangle2D.Double arcBound = new Rectangle2D.Double(meterMiddleX - arcRadius,
                    meterMiddleY - arcRadius,
                    arcRadius * 2,
                    arcRadius * 2);
            Shape arcShape2 = new Arc2D.Double(arcBound, angleStart, extentAngle - angleStart, Arc2D.OPEN);
            g2d.draw(arcShape2);
        }

        g2d.setStroke(preStroke);
        g2d.setPaint(prePaint);
    }

    protected double deal4Begin(int sizeInt, MeterInterval interval) {
        double lastArcStart;
        double sectionCount = meterStyle.getIntervalCount();
        // Fallback used only when formula2Number returns null for the interval's begin value; it
        // spreads the bands over the extentAngle field.
        lastArcStart = this.meterStyle.getStartValueResult() + extentAngle * sizeInt / sectionCount;
        Number begin = ChartBaseUtils.formula2Number(interval.getBeginValue());
        if (begin != null) {
            lastArcStart = begin.doubleValue();
        }

        // Clamp so a band never starts before the style's start value.
        if (lastArcStart < meterStyle.getStartValueResult()) {
            lastArcStart = meterStyle.getStartValueResult();
        }

        return lastArcStart;
    }

    protected double deal4End(int sizeInt, MeterInterval interval) {
        double lastArcEnd;
        double sectionCount = meterStyle.getIntervalCount();
        lastArcEnd = this.meterStyle.getStartValueResult() + extentAngle * (sizeInt + 1) / sectionCount;
        Number end = ChartBaseUtils.formula2Number(interval.getEndValue());
        if (end != null) {
            lastArcEnd = end.doubleValue();
        }

        // Clamp so a band never runs past the style's end value.
        if (lastArcEnd > this.meterStyle.getEndValueFormula()) {
            lastArcEnd = meterStyle.getEndValueFormula();
        }

        return lastArcEnd;
    }

    /*
     * 画表盘底部的小刻度, 和表盘上面的刻度值.
     */
    private void drawTicks(Graphics2D g2d, int defResoluti) {
        double deltaValue = this.meterStyle.getTickSizeFormula();
        double orderStep = getOrder();

        // A non-positive tick size would make the loops below never advance, so the whole tick
        // pass is skipped.
        if (deltaValue > 0) {
            double start = this.meterStyle.getStartValueResult() / orderStep;
            // Ticks are walked in order-scaled units; drawTickLine multiplies back by orderStep,
            // drawTickLabel multiplies inside.
            double end = this.meterStyle.getEndValueFormula() / orderStep;

            if (start > end) {
                return;
            }
            Paint paint = g2d.getPaint();
            g2d.setPaint(Color.BLACK);

            GeneralPath pie = new GeneralPath();

            //画小刻度
            BigDecimal startBig = new BigDecimal(Double.toString(start));
            // The label value is accumulated in BigDecimal so labels read e.g. 0.3 rather than the
            // drift of repeated double addition; the double i only controls the loop.
            BigDecimal stepBig = new BigDecimal(Double.toString(deltaValue));

            BigDecimal current = startBig.subtract(stepBig);
            for (double i = start; i <= end; i += deltaValue) {
                current = current.add(stepBig);
                // Long tick lines skip both ends of the range; e.g. 0..90 in steps of 10 draws
                // them at 10 through 80.
                if (i != start && i != end) {
                    drawTickLine(g2d, i * orderStep, false, true);
                }

                // On a full-circle dial the end value lands on the start position, so its label is
                // left out.
                if (!(this.meterStyle.getMaxArrowAngle() == CIR && i == end)) {
                    drawTickLabel(g2d, current.doubleValue(), pie);
                }
            }
            // Five minor steps per tick; positions that fall exactly on a major step are skipped.
            for (double i = start; i <= end; i += (deltaValue / 5)) {
                if ((i - start) % deltaValue == 0) {
                    continue;
                }
                drawTickLine(g2d, i * orderStep, false, false);
            }
            g2d.setPaint(paint);
        }
    }

    private void drawTickLine(Graphics2D g2d, double value, boolean label, boolean big) {
        //画小刻度
        Paint preColor = g2d.getPaint();
        Stroke preStroke = g2d.getStroke();

        double angle = valueToAngle(value, getMeterStyle().getMaxArrowAngle());

        // Ticks run inward from 96% of the radius: 18% long for major ticks and 10% for minor
        // ones.
        double body = radius * 0.96;
        double step = radius * 0.18;
        if (!big && !label) {
            step = radius * 0.1;
        }

        double outerPointX = meterMiddleX + body * Math.cos(Math.PI * (angle / 180.0));
        double outerPointY = (meterMiddleY - body * Math.sin(Math.PI * (angle / 180.0)));

        double innerPointX = meterMiddleX + (body - step) * Math.cos(Math.PI * (angle / 180.0));
        double innerPointY = (meterMiddleY - (body - step) * Math.sin(Math.PI * (angle / 180.0)));

        // Thicker line for dials with a radius over 100.
        g2d.setStroke(new BasicStroke(radius > 100 ? 1.2f : 0.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // White lines stand out against the coloured band underneath; this overrides the black
        // paint set in drawTicks until the restore below.
        g2d.setColor(Color.white);
        g2d.draw(new Line2D.Double(innerPointX, innerPointY, outerPointX, outerPointY));
        // 恢复画笔
        g2d.setStroke(preStroke);
        g2d.setPaint(preColor);
    }

    private void drawTickLabel(Graphics2D g2d, double value, GeneralPath pie) {
        Font preFont = g2d.getFont();
        Color preColor = g2d.getColor();

        if (meterStyle.isTickLabelsVisible()) {
            // 画文字.
            double angle2 = valueToAngle(value * getOrder(), getMeterStyle().getMaxArrowAngle());
            String labelValue;
            // A unit format takes precedence; otherwise the value is rounded to two decimals.
            if (this.meterStyle.getUnitFormat() != null) {
                labelValue = this.meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(value))).toString();
            } else {
                labelValue = Utils.doubleToString(dealWithDoubleValue(value));
            }
            g2d.setPaint(new Color(0x33, 0x33, 0x33));

            float tickFontSize = 9f;
            // This antialiasing hint is not restored, so it stays in effect for later drawing on
            // the same graphics.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setFont(FRFont.getInstance("Verdana", Font.PLAIN, tickFontSize));

            Rectangle2D labelDim = getTextBounds(labelValue, g2d, g2d.getFontMetrics());

            // Labels sit inside the tick ring, pulled in from 76% of the radius by the widest
            // label so long labels do not reach the ticks.
            double outerRadius = radius * 0.76 - getMaxTickLableDim().getWidth();
            double labelX = meterMiddleX + outerRadius * Math.cos(Math.PI * (angle2 / 180.0)) - labelDim.getWidth() / 2;
            double labelY = meterMiddleY - outerRadius * Math.sin(Math.PI * (angle2 / 180.0));

            Rectangle2D.Double rect = new Rectangle2D.Double(labelX, labelY, labelDim.getWidth(), labelDim.getHeight());

            // 与已画的刻度值重叠时不画
            if (!pie.intersects(rect)) {
                pie.append(rect, false);
                g2d.drawString(labelValue, (float) labelX, (float) labelY);
            }
        }

        g2d.setFont(preFont);
        g2d.setColor(preColor);
    }

    /**
     * 获得最大刻度的大小, 含坐标的最大宽度.
     *
     * @return 获得最大刻度的大小.
     */
    public Dimension2D getMaxTickLableDim() {
        double orderStep = getOrder();
        double start = this.meterStyle.getStartValueResult() / orderStep;
        double end = this.meterStyle.getEndValueFormula() / orderStep;

        double deltaValue = this.meterStyle.getTickSizeFormula();
        //取一个字体的大小.
        Font font = new Font("Verdana", Font.PLAIN, 9);
        Rectangle2D maximumSize = font.getStringBounds("", CoreConstants.DEFAULT_FRC);
        // Walks the same steps as drawTicks and keeps the bounds of the widest label text in
        // 9-point Verdana.
        for (double i = start; i <= end; i += deltaValue) {
            String labelValue = Utils.doubleToString(dealWithDoubleValue(i));
            labelValue = labelValue.trim();

            Rectangle2D labelDim = font.getStringBounds(labelValue, CoreConstants.DEFAULT_FRC);
            if (labelDim.getWidth() > maximumSize.getWidth()) {
                maximumSize = labelDim;
            }
        }

        return new DoubleDimension2D(maximumSize.getWidth(), maximumSize.getHeight());
    }

    /**
     * 画出仪表中心处的显示值.
     *
     * @param g2d 画笔
     */
    private void drawDisplay(Graphics2D g2d, int defResoluti) {
        Font preFont = g2d.getFont();
        String noValue = "No value";
        // The displayed value is the raw value divided by the order factor and rounded to two
        // decimals.
        String value = Utils.doubleToString(dealWithDoubleValue(getValue() / getOrder()));
        Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(value, this.meterStyle.getValueTextAttr(), defResoluti);
        double labelH = labelDim.getHeight();
        double labelW = labelDim.getWidth();
        double x = (meterMiddleX) - labelDim.getWidth() / 2;
        // The value text starts just under the hub (6% of the radius below the centre).
        double y = meterMiddleY + radius * POINTER_OUTER;
        Rectangle2D.Double r = new Rectangle2D.Double(x, y, labelW, labelH);
        drawContentInDisPlayer(g2d, value, r, defResoluti);
        g2d.setFont(preFont);
    }

    private void drawContentInDisPlayer(Graphics2D g2d, String value, Rectangle2D labelDim, int defResoluti) {
        // 画文字.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // Colours the value text like the band holding the value, by changing the style's shared
        // text attribute.
        this.meterStyle.getValueTextAttr().setFRFontColor(getColor4CurrentValue());
        GlyphUtils.drawStrings(g2d, value, this.meterStyle.getValueTextAttr(), labelDim, defResoluti);

        String unit = this.meterStyle.getUnits();
        Dimension2D labelDim2 = GlyphUtils.calculateTextDimensionWithNoRotation(unit, this.meterStyle.getUnitTextAttr(), defResoluti);
        double x = meterMiddleX - labelDim2.getWidth() / 2;
        // The units text sits above the centre, its bottom edge 22% of the radius above it.
        double y = meterMiddleY - radius * UNIT_GAP - labelDim2.getHeight();
        Rectangle2D.Double r2 = new Rectangle2D.Double(x, y, labelDim2.getWidth(), labelDim2.getHeight());
        GlyphUtils.drawStrings(g2d, unit, this.meterStyle.getUnitTextAttr(), r2, defResoluti);
    }

    private Rectangle2D getTextBounds(String str, Graphics2D g2d, FontMetrics fontMetrics) {
        Rectangle2D labelDim = fontMetrics.getStringBounds(str, g2d);

        LineMetrics lg = fontMetrics.getFont().getLineMetrics(str, g2d.getFontRenderContext());
        // Keeps the string's width but uses the font's line height, so every label rectangle has
        // the same height for the overlap check.
        labelDim.setRect(labelDim.getX(), labelDim.getY(), labelDim.getWidth(), lg.getHeight());
        return labelDim;
    }

    /**
     * 设置格式.
     *
     * @param meterStyle 指针表格式.
     */
    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    /**
     * 获得指针表的当前格式属性.
     *
     * @return meterStyle.
     */
    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    /*
     * 设置当前数据.
     */
    public void setValue(double value) {
        this.value = value;
    }

    /*
     * 获得当前数据.
     */
    public double getValue() {
        return this.value;
    }

    /**
     * 设置仪表title
     *
     * @param title 仪表title
     */
    public void setTitle(TextGlyph title) {
        this.titleGlyph = title;
    }

    /**
     * 获得仪表title
     *
     * @return 仪表title
     */
    public TextGlyph getTitle() {
        return this.titleGlyph;
    }

    /**
     * judge the equality of object and meter
     *
     * @param obj object
     * @return the result of comparing
     */
    public boolean equals(Object obj) {
        // Transient layout values are not compared, only bounds, value, style and title; the value
        // uses ==, so two NaN values are not equal.
        return obj instanceof Meter
                && ChartComparatorUtils.equals((((Meter) obj).getBounds()), this.getBounds())
                && ((Meter) obj).getValue() == this.getValue()
                && ComparatorUtils.equals(((Meter) obj).getMeterStyle(), this.getMeterStyle())
                && ComparatorUtils.equals(((Meter) obj).getTitle(), this.getTitle());
    }

    public Object clone() throws CloneNotSupportedException {
        // Style, bounds and title are cloned so the copy's draw does not write into this meter's
        // style.
        Meter meter = (Meter) super.clone();
        if (this.meterStyle != null) {
            meter.setMeterStyle((MeterStyle) this.meterStyle.clone());
        }
        if (this.bounds != null) {
            meter.setBounds((Rectangle2D) bounds.clone());
        }
        if (this.titleGlyph != null) {
            meter.setTitle((TextGlyph) titleGlyph.clone());
        }
        return meter;
    }

}
