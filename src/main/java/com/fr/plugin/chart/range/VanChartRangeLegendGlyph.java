/*
 * Sizes, positions, draws and serializes a chart legend that maps numbers to colors, either as a
 * continuous gradient bar (GRADUAL) or as a list of colored value ranges (SECTION). For ORDINARY
 * it hands layout, drawing and JSON to the superclass. Layout must run before drawing:
 * layoutLegendAndRefreshChartBounds measures the labels, stores the legend bounds, and shrinks the
 * chart area. The draw methods then read those bounds and paint in coordinates relative to the
 * legend's top-left corner. The same gradient stops and section list also drive getColor,
 * ValueIncludedRange and the JSON sent to the client.
 */
package com.fr.plugin.chart.range;

import com.fr.chart.base.AreaColor;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.LegendLabelFormat;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.range.glyph.GradualColorDist;
import com.fr.plugin.chart.type.LegendType;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * Range legend glyph whose behaviour depends on legendType. Every public entry point either
 * delegates to the superclass for ORDINARY or uses the gradient and section data held here.
 */
public class VanChartRangeLegendGlyph extends VanChartLegendGlyph {

    private static final long serialVersionUID = -4016910054344665740L;

    /**
     * Inner margin added on each side of the computed legend size. Draw code also uses it as the
     * starting offset and as a polygon offset.
     */
    private static final int PADDING = 5;
    //渐进式图例高度
    private static final int HEIGHT_GRADUAL = 100;
    //渐进式色条宽度
    private static final int WIDTH_GRADUAL = 15;
    //分段式色条高度
    private static final int HEIGHT_BAR = 15;
    //渐进式圆角矩形的圭角大小
    private static final int WIDTH_BAR = 10;
    //间隔值label距圆角矩形距离
    private static final int GAP_LABEL = 5;
    //间隔值之间可调整高度
    private static final int GAP_ITEM = 5;
    //间隔值图例高度
    private static final int HEIGHT_ITEM = 25;
    //间隔值图例宽度
    private static final int WIDTH_ITEM = 15;

    /**
     * Besides being a fallback label, this string is measured to get the label line height for
     * both gradual and interval layouts.
     */
    private static final String DEFAULT_MIN_LABEL = "0";

    private static final String DEFAULT_MAX_LABEL = "100";

    /**
     * Defaults to GRADUAL. Only ORDINARY makes layout, drawing and JSON fall back to the
     * superclass.
     */
    private LegendType legendType = LegendType.GRADUAL;
    //对应format json
    private LegendLabelFormat legendLabelFormat;
    //渐进式最小值
    private double min;
    //渐进式最大值
    private double max;

    /**
     * Gradient stops. Each carries a fractional position and a color. Lookup and
     * LinearGradientPaint both expect ascending positions within 0..1, and LinearGradientPaint
     * needs at least two stops.
     */
    private ArrayList<GradualColorDist> gradualColors;

    /**
     * Value ranges for SECTION. The code treats index 0 as the highest range and the last index as
     * the lowest: overall bounds are the first entry's max and the last entry's min.
     */
    private List<AreaColor> sectionColors;

    /**
     * When either custom flag is set, getGradualJSON writes min and max. When neither is set, they
     * are left out of the JSON.
     */
    private boolean isCustomMin = false;
    private boolean isCustomMax = false;
    /**
     * Chooses explicit from/to ranges (true) or the automatic mainColor plus split-count form
     * (false) when SECTION JSON is built.
     */
    private boolean customSection = true;
    private Color mainColor;
    private int number;


    public void setCustomSection(boolean customSection) {
        this.customSection = customSection;
    }

    public void setMainColor(Color mainColor) {
        this.mainColor = mainColor;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCustomMin(boolean isCustomMin) {
        this.isCustomMin = isCustomMin;
    }

    public void setCustomMax(boolean isCustomMax) {
        this.isCustomMax = isCustomMax;
    }

    public LegendType getLegendType() {
        return legendType;
    }

    public void setLegendType(LegendType legendType) {
        this.legendType = legendType;
    }

    public LegendLabelFormat getLegendLabelFormat() {
        return legendLabelFormat;
    }

    public void setLegendLabelFormat(LegendLabelFormat legendLabelFormat) {
        this.legendLabelFormat = legendLabelFormat;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public ArrayList<GradualColorDist> getGradualColors() {
        return gradualColors;
    }

    public void setGradualColors(ArrayList<GradualColorDist> gradualColors) {
        this.gradualColors = gradualColors;
    }

    public List<AreaColor> getSectionColors() {
        return sectionColors;
    }

    public void setSectionColors(List<AreaColor> sectionColors) {
        this.sectionColors = sectionColors;
    }

    /**
     * True only for ORDINARY. That case short-circuits layout, draw and parts of JSON to the
     * superclass.
     */
    private boolean isNormalLegend() {
        return legendType == LegendType.ORDINARY;
    }

    /**
     * TOP or BOTTOM counts as horizontal. This decides the drawing orientation and which dimension
     * the max-size limit trims.
     */
    private boolean isHorizontalLegend(){
        return getPosition() == BOTTOM || getPosition() == TOP;
    }

    /**
     * Requires legendLabelFormat to be set before any label is measured or drawn, since it is
     * dereferenced here.
     */
    private Format getLabelFormat() {
        return getLegendLabelFormat().getFormat();
    }

    /**
     * Formats the gradient minimum with the shared legend label format. The same text is used for
     * both measuring and drawing.
     */
    private String getGradualMinLabel() {
        Number min = getMin();
        return min == null ? DEFAULT_MIN_LABEL :
                VanChartAttrHelper.getValueStringWithFormat(min.doubleValue(), getLabelFormat());
    }

    private String getGradualMaxLabel() {
        Number max = getMax();
        return max == null ? DEFAULT_MAX_LABEL :
                VanChartAttrHelper.getValueStringWithFormat(max.doubleValue(), getLabelFormat());
    }

    /**
     * Copies each stop's position and color into the parallel arrays LinearGradientPaint takes.
     * Both arrays must be at least dists.size() long.
     */
    private void refreshDistAndColors(ArrayList<GradualColorDist> dists, float[] fractions, Color[] colors) {
        int size = dists.size();
        for (int i = 0; i < size; i++) {
            GradualColorDist gradualColorDist = dists.get(i);
            fractions[i] = gradualColorDist.getPosition();
            colors[i] = gradualColorDist.getColor();
        }
    }

    /**
     * Builds a range label as the formatted min, a hyphen, then the formatted max. For example,
     * formatted values "10" and "20" give "10-20".
     */
    private String getIntervalLabelContent(Number min, Number max) {
        String labelContent = "";

        if (min != null) {
            labelContent += VanChartAttrHelper.getValueStringWithFormat(min.doubleValue(), getLabelFormat());
            labelContent += '-';
        }
        if (max != null) {
            labelContent += VanChartAttrHelper.getValueStringWithFormat(max.doubleValue(), getLabelFormat());
        }

        return labelContent;
    }

    /**
     * For range legends, measures content, adds padding, places the box by position or float
     * percentages, stores it as the legend bounds, and then cuts the legend's space out of
     * chartBounds.
     */
    @Override
    public void layoutLegendAndRefreshChartBounds(Rectangle2D containerBounds, Rectangle2D chartBounds, double chartTop, double chartMinFreeSpace, int approximateResolution) {
        if (isNormalLegend()) {
            super.layoutLegendAndRefreshChartBounds(containerBounds, chartBounds, chartTop, chartMinFreeSpace, approximateResolution);
        } else {
            double width = calculateLegendGlyphWidth(chartBounds, approximateResolution);
            double height = calculateLegendGlyphHeight(chartBounds, approximateResolution);

            // Shifting by one doubles PADDING, giving 5 pixels on each side: a content width of 60
            // becomes 70.
            width += (PADDING << 1);
            height += (PADDING << 1);

            double x = getLegendX(containerBounds, chartBounds, width);
            double y = getLegendY(containerBounds, chartBounds, height);

            setLegendBounds(new Rectangle2D.Double(x, y, width, height));

            refreshChartBoundsWithLegendBounds(chartBounds, getBounds(), chartTop, chartMinFreeSpace);
        }
    }

    /**
     * Floating legends use a percentage of the container width. LEFT aligns to the chart's left
     * edge, and RIGHT or position 8 aligns to its right edge. Anything else is centered. For
     * example, a chart at x 0 of width 400 and a legend 60 wide gives x 170 centered or 340
     * right-aligned.
     */
    private double getLegendX(Rectangle2D containerBounds, Rectangle2D chartBounds, double width) {
        double x;
        if (isFloating()) {
            x = containerBounds.getX() + containerBounds.getWidth() * getFloatPercentX() / 100D;
        } else if (getPosition() == LEFT) {
            x = chartBounds.getX();
        } else if (getPosition() == RIGHT || getPosition() == 8) {
            x = chartBounds.getX() + chartBounds.getWidth() - width;
        } else {
            x = chartBounds.getX() + (chartBounds.getWidth() - width) / 2D;
        }
        return x;
    }

    /**
     * Mirrors getLegendX vertically. Position 8 aligns to the chart top as TOP does, matching its
     * right alignment in getLegendX. LEFT and RIGHT are vertically centered: a chart height of 300
     * and a legend 120 tall give y 90.
     */
    private double getLegendY(Rectangle2D containerBounds, Rectangle2D chartBounds, double height) {
        double y;
        if(isFloating()){
            y = containerBounds.getY() + containerBounds.getHeight() * getFloatPercentY() / 100D;
        } else if (getPosition() == TOP) {
            y = chartBounds.getY();
        } else if (getPosition() == BOTTOM) {
            y = chartBounds.getY() + chartBounds.getHeight() - height;
        } else if (getPosition() == 8) {
            y = chartBounds.getY();
        } else {
            y = chartBounds.getY() + (chartBounds.getHeight() - height) / 2D;
        }
        return y;
    }

    /**
     * The size cap applies to width only for vertical legends. It is getMaxHeight percent of the
     * chart width: 500 wide at 30 caps the width at 150.
     */
    private double calculateLegendGlyphWidth(Rectangle2D chartBounds, int approximateResolution) {
        double width;
        if (legendType == LegendType.GRADUAL) {
            width = calculateGradualLegendGlyphWidth(approximateResolution);
        } else {
            width = calculateIntervalLegendGlyphWidth(approximateResolution);
        }

        if (isLimitSize() && !isHorizontalLegend()) {
            //根据图例最大占比限制长度
            double maxWidth = chartBounds.getWidth() * getMaxHeight()/ 100D;
            width = Math.min(width, maxWidth);
        }

        return width;
    }

    /**
     * Horizontal: the 100-pixel bar plus room on each side for the wider label, at least
     * WIDTH_BAR. A 30-pixel label gives 100 + 60 = 160. Vertical: end piece, two gaps, label and
     * bar width, so 10 + 10 + 30 + 15 = 65.
     */
    private double calculateGradualLegendGlyphWidth(int approximateResolution){
        String minLabel = getGradualMinLabel();
        String maxLabel = getGradualMaxLabel();
        Dimension2D minLabelDim = GlyphUtils.calculateTextDimensionWithNoRotation(minLabel, new TextAttr(getFont()), approximateResolution);
        Dimension2D maxLabelDim = GlyphUtils.calculateTextDimensionWithNoRotation(maxLabel, new TextAttr(getFont()), approximateResolution);
        double labelWidth = Math.max(minLabelDim.getWidth(), maxLabelDim.getWidth());

        if(isHorizontalLegend()) {
            return HEIGHT_GRADUAL + Math.max(labelWidth, WIDTH_BAR) * 2;
        } else {
            return WIDTH_BAR + GAP_LABEL * 2 + labelWidth + WIDTH_GRADUAL;
        }
    }

    /**
     * Horizontal items are HEIGHT_ITEM wide with GAP_ITEM between them. Each label is reduced by
     * the horizontal distance available before it, so only the largest overhang adds width. For
     * three labels 40 wide, the overhangs are 15, -45 and -105. Because the maximum starts at 0,
     * the result is 15 + 75 + 10 = 100.
     */
    private double calculateIntervalLegendGlyphWidth(int approximateResolution) {
        List<AreaColor> sectionColors = getSectionColors();
        int labelCount = sectionColors.size();

        if(isHorizontalLegend()) {
            double maxLabelWidth = 0;
            for(int i = 0; i < labelCount; i++) {
                AreaColor areaColor = sectionColors.get(i);
                String intervalLabel = getIntervalLabelContent(getMinValueFromAreaColor(areaColor), getMaxValueFromAreaColor(areaColor));
                Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(intervalLabel, new TextAttr(getFont()), approximateResolution);
                maxLabelWidth = Math.max(maxLabelWidth, labelDim.getWidth() - ((2 * i + 1) * HEIGHT_ITEM + 2 * i * GAP_ITEM));
            }

            return maxLabelWidth + HEIGHT_ITEM * labelCount + (labelCount - 1) * GAP_ITEM;
        } else {
            // Vertical layout: the widest label plus the swatch column and one gap. A 40-pixel
            // label gives 40 + 15 + 5 = 60.
            double maxSectionLabelWidth = 0;
            for(int i = 0; i < labelCount; i++) {
                AreaColor areaColor = sectionColors.get(i);
                String intervalLabel = getIntervalLabelContent(getMinValueFromAreaColor(areaColor), getMaxValueFromAreaColor(areaColor));
                Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(intervalLabel, new TextAttr(getFont()), approximateResolution);
                maxSectionLabelWidth = Math.max(maxSectionLabelWidth, labelDim.getWidth());
            }

            return maxSectionLabelWidth + WIDTH_ITEM + GAP_LABEL;
        }
    }

    /**
     * The size cap applies to height only for horizontal legends, as getMaxHeight percent of the
     * chart height. A chart 200 high at 25 caps the height at 50.
     */
    private double calculateLegendGlyphHeight(Rectangle2D chartBounds, int approximateResolution) {
        double height;
        if (legendType == LegendType.GRADUAL) {
            height = calculateGradualLegendGlyphHeight(approximateResolution);
        } else {
            height = calculateIntervalLegendGlyphHeight(approximateResolution);
        }

        if (isLimitSize() && isHorizontalLegend()) {
            //根据图例最大占比限制长度
            double maxHeight = chartBounds.getHeight() * getMaxHeight() / 100D;
            height = Math.min(height, maxHeight);
        }

        return height;
    }

    /**
     * Label height comes from the sample DEFAULT_MIN_LABEL, not the real labels. Horizontal with a
     * 12-pixel line: 5 + 30 + 12 = 47. Vertical: 100 + 20 + max(12 - 10, 0) = 122. The end pieces
     * absorb up to 10 pixels of label height.
     */
    private double calculateGradualLegendGlyphHeight(int approximateResolution) {
        Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(DEFAULT_MIN_LABEL, new TextAttr(getFont()), approximateResolution);
        if(isHorizontalLegend()) {
            return PADDING + HEIGHT_BAR * 2 + labelDim.getHeight();
        } else {
            return HEIGHT_GRADUAL + 2 * WIDTH_BAR + Math.max(labelDim.getHeight() - WIDTH_BAR, 0);
        }
    }

    /**
     * Horizontal: one label row above and one below the swatch row, for example 12 + 5 + 15 + 5 +
     * 12 = 49. Vertical with four ranges and a 12-pixel line: 2 + 100 + 15 = 117.
     */
    private double calculateIntervalLegendGlyphHeight(int approximateResolution) {
        Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(DEFAULT_MIN_LABEL, new TextAttr(getFont()), approximateResolution);
        if(isHorizontalLegend()) {
            return labelDim.getHeight() + GAP_LABEL + HEIGHT_BAR + GAP_LABEL + labelDim.getHeight();
        } else {
            List<AreaColor> sectionColors = getSectionColors();
            return  Math.max(labelDim.getHeight() - WIDTH_BAR, 0) + sectionColors.size() * HEIGHT_ITEM + (sectionColors.size() - 1) * GAP_ITEM ;
        }

    }

    /**
     * Returns null for ORDINARY and for values the active mode cannot place.
     */
    public Color getColor(double value) {
        Color color = null;
        LegendType legendType = getLegendType();
        switch (legendType) {
            case GRADUAL:
                color = getGradualLegendColor(value);
                break;
            case SECTION:
                color = getSectionLegendColor(value);
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * The range is inclusive at both ends, so a value equal to min or max still gets a color.
     * Anything outside returns null.
     */
    private Color getGradualLegendColor(double value) {
        Color color = null;

        double[] rang = new double[]{getMin(), getMax()};

        if (value < rang[0] || value > rang[1]) {
            return null;
        }

        color = getColorWithColorDist(value, rang);

        return color;
    }

    /**
     * Scans in list order over half-open ranges (min, max], so the first matching entry wins where
     * ranges overlap. The lowest bound is handled first because no (min, max] interval contains
     * it. With ranges [80,100], [50,80], [0,50]: 80 gives the second entry, 0 gives the last, and
     * 100 gives the first. A value in a gap between ranges returns null.
     */
    private Color getSectionLegendColor(double value) {
        Color color = null;
        int length = sectionColors.size();
        double minValue = getMinValueFromAreaColor(sectionColors.get(length - 1));
        double maxValue = getMaxValueFromAreaColor(sectionColors.get(0));

        if (value < minValue || value > maxValue) {
            return null;
        }

        if (value == minValue) {
            return sectionColors.get(length - 1).getAreaColor();
        }

        for (AreaColor areaColor : sectionColors) {
            double min = getMinValueFromAreaColor(areaColor);
            double max = getMaxValueFromAreaColor(areaColor);
            if ((min < value) && (value <= max)) {
                return areaColor.getAreaColor();
            }
        }

        return color;
    }


    /**
     * Equal bounds return the first stop's color, which avoids dividing by zero. Otherwise the
     * value becomes a 0..1 position: min 0, max 200 and value 50 give 0.25. The loop then picks
     * the adjacent stop pair whose half-open span (p[i], p[i+1]] holds that position. If no pair
     * matches, the first and last stops stay as the interpolation ends.
     */
    private Color getColorWithColorDist(double value, double[] rang) {
        if (rang[0]==rang[1]){
            return gradualColors.get(0).getColor();
        }
        float position = (float) ((value - rang[0]) / (rang[1] - rang[0]));
        int length = gradualColors.size();

        float minPo = gradualColors.get(0).getPosition();
        float maxPo = gradualColors.get(length - 1).getPosition();
        Color minColor = gradualColors.get(0).getColor();
        Color maxColor = gradualColors.get(length - 1).getColor();
        if (position == minPo) {
            return minColor;
        } else {
            for (int i = 0; i < length - 1; i++) {
                if ((gradualColors.get(i).getPosition() < position) && (position <= gradualColors.get(i + 1).getPosition())) {
                    minPo = gradualColors.get(i).getPosition();
                    maxPo = gradualColors.get(i + 1).getPosition();
                    minColor = gradualColors.get(i).getColor();
                    maxColor = gradualColors.get(i + 1).getColor();
                    break;
                }
            }
        }

        return getColorFrom2Colors(minColor, minPo, maxColor, maxPo, position);
    }

    /**
     * Linearly interpolates each RGB channel between the two stops and rounds it. For a red
     * channel going from 0 at 0.0 to 200 at 1.0, position 0.25 gives 0 - (-200) × 0.25 = 50. Alpha
     * is dropped, so the result is opaque.
     */
    private Color getColorFrom2Colors(Color minColor, float minPo, Color maxColor, float maxPo, float position) {
        Color rtn = null;

        float[] minColorFloat = new float[]{minColor.getRed(), minColor.getGreen(), minColor.getBlue()};
        float[] maxColorFloat = new float[]{maxColor.getRed(), maxColor.getGreen(), maxColor.getBlue()};
        //四舍五入取整数
        int rgb[] = new int[3];
        for (int i = 0; i < 3; i++) {
            rgb[i] = Math.round(minColorFloat[i] - (minColorFloat[i] - maxColorFloat[i]) / (maxPo - minPo) * (position - minPo));
        }

        rtn = new Color(rgb[0], rgb[1], rgb[2]);

        return rtn;
    }

    /**
     * Uses inclusive bounds like getColor, but SECTION only checks the overall span. A value in a
     * gap between ranges counts as included even though getColor returns null for it. ORDINARY
     * always returns true.
     */
    public boolean ValueIncludedRange(double value) {
        switch (legendType) {
            case GRADUAL: {
                double maxValue = getMax();
                double minValue = getMin();
                if (value > maxValue || value < minValue) {
                    return false;
                }
                return true;
            }
            case SECTION: {
                int length = sectionColors.size();
                double minValue = getMinValueFromAreaColor(sectionColors.get(length - 1));
                double maxValue = getMaxValueFromAreaColor(sectionColors.get(0));
                return value >= minValue && value <= maxValue;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * Normalizes ranges entered in reverse order: minNum 80 and maxNum 50 yield 50 here and 80
     * from getMaxValueFromAreaColor.
     */
    public double getMinValueFromAreaColor(AreaColor areaColor) {
        double min = areaColor.getMinNum();
        double max = areaColor.getMaxNum();
        return Math.min(min, max);
    }

    public double getMaxValueFromAreaColor(AreaColor areaColor) {
        double min = areaColor.getMinNum();
        double max = areaColor.getMaxNum();
        return Math.max(min, max);
    }

    /**
     * Range legends paint the inherited frame via paint(g), then intersect the clip with the
     * legend bounds. Translating to the bounds origin lets every draw helper work in
     * legend-relative coordinates.
     */
    @Override
    public void draw(Graphics g, int approximateResolution) {
        if (isNormalLegend()) {
            super.draw(g, approximateResolution);
        } else {
            if (visible) {
                paint(g);
                Graphics2D g2d = (Graphics2D) g;
                Shape oldClip = g2d.getClip();
                g2d.clip(getBounds());
                g2d.translate(bounds.getX(), bounds.getY());
                if (legendType == LegendType.GRADUAL) {
                    drawGradualLegend(g2d, approximateResolution);
                } else {
                    drawIntervalLegend(g2d, approximateResolution);
                }
                // The origin is restored before the old clip is put back.
                g2d.translate(-bounds.getX(), -bounds.getY());
                g2d.setClip(oldClip);
            }
        }
    }

    private void drawGradualLegend(Graphics2D g2d, int approximateResolution) {
        if(isHorizontalLegend()) {
            drawHorizontalGradualLegend(g2d, approximateResolution);
        } else {
            drawVerticalGradualLegend(g2d, approximateResolution);
        }
    }
    // 渐进式 - 横向
    private void drawHorizontalGradualLegend(Graphics2D g2d, int approximateResolution) {
        ArrayList<GradualColorDist> gradualColors = getGradualColors();

        // Centers the 100-pixel bar within the legend width. The cast truncates before integer
        // division: a width of 161 gives (61) / 2 = 30.
        int x0 = (int) (getBounds().getWidth() - HEIGHT_GRADUAL) / 2;
        int y0 = PADDING;

        // The gradient runs left to right, so the first stop (the minimum color) sits at the left
        // end of the bar.
        Point2D p1 = new Point2D.Float(x0, y0);
        Point2D p2 = new Point2D.Float(x0 + HEIGHT_GRADUAL, y0);

        float[] dist = new float[gradualColors.size()];
        Color[] colors = new Color[gradualColors.size()];

        refreshDistAndColors(gradualColors, dist, colors);

        LinearGradientPaint paint = new LinearGradientPaint(p1, p2, dist, colors);
        g2d.setPaint(paint);
        g2d.fillRect(x0, y0, HEIGHT_GRADUAL, HEIGHT_BAR);

        // 下侧标签为渐进式图例最小值  左
        g2d.setColor(colors[0]);
        // The end piece and its label are drawn after the color is set to the first stop. This
        // lets the piece continue the bar's left edge in the same color.
        drawGradualLeftBarAndLabel(g2d, x0, y0, approximateResolution);

        // 上侧标签为渐进式图例最大值  右
        g2d.setColor(colors[gradualColors.size() - 1]);
        drawGradualRightBarAndLabel(g2d, x0, y0, approximateResolution);
    }

    // 渐进式 - 横向 - 左
    private void drawGradualLeftBarAndLabel(Graphics2D g2d, int x0, int y0, int approximateResolution) {
        // Moves below the bar. The polygon hangs 15 pixels under the bar's left end and reaches 10
        // pixels left, with its outer top corner dropped by PADDING to slant it. The minimum label
        // is right-aligned to the bar's left edge beneath the piece.
        y0 = y0 + HEIGHT_BAR;
        int[] x1 = new int[]{x0, x0, x0 - WIDTH_BAR, x0 - WIDTH_BAR};
        int[] y1 = new int[]{y0, y0 + HEIGHT_BAR, y0 + HEIGHT_BAR, y0 + PADDING};
        g2d.fillPolygon(x1, y1, x1.length);

        String minLabel = getGradualMinLabel();
        Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(minLabel, new TextAttr(getFont()), approximateResolution);
        double labelX = x0 - labelDim.getWidth();
        double labelY = y0 + HEIGHT_BAR;
        Rectangle2D labelBounds = new Rectangle2D.Double(labelX, labelY, labelDim.getWidth(), labelDim.getHeight());
        GlyphUtils.drawStrings(g2d, minLabel, new TextAttr(getFont()), labelBounds, approximateResolution);
    }

    // 渐进式 - 横向 - 右
    private void drawGradualRightBarAndLabel(Graphics2D g2d, int x0, int y0, int approximateResolution) {
        // Mirror of the left piece: starts at the bar's right end and reaches 10 pixels right. The
        // maximum label starts exactly at the bar's right end.
        x0 = x0 + HEIGHT_GRADUAL;
        y0 = y0 + HEIGHT_BAR;
        int[] x1 = new int[]{x0, x0 + WIDTH_BAR, x0 + WIDTH_BAR, x0};
        int[] y1 = new int[]{y0, y0 + PADDING, y0 + HEIGHT_BAR, y0 + HEIGHT_BAR};
        g2d.fillPolygon(x1, y1, x1.length);

        String maxLabel = getGradualMaxLabel();
        Dimension2D maxLabelDim = GlyphUtils.calculateTextDimensionWithNoRotation(maxLabel, new TextAttr(getFont()), approximateResolution);
        double labelX = x0;
        double labelY = y0 + HEIGHT_BAR;
        Rectangle2D labelBounds = new Rectangle2D.Double(labelX, labelY, maxLabelDim.getWidth(), maxLabelDim.getHeight());
        GlyphUtils.drawStrings(g2d, maxLabel, new TextAttr(getFont()), labelBounds, approximateResolution);
    }

    // 渐进式 - 纵向
    private void drawVerticalGradualLegend(Graphics2D g2d, int approximateResolution) {
        int x0 = PADDING;
        // Centers the 100-pixel bar vertically inside the legend, with the same truncating integer
        // division as the horizontal case.
        int y0 = (int) (getBounds().getHeight() - HEIGHT_GRADUAL) / 2;

        // The gradient runs bottom to top, so the minimum color is at the bottom of the bar and
        // the maximum color is at the top.
        Point2D p1 = new Point2D.Float(x0, y0 + HEIGHT_GRADUAL);
        Point2D p2 = new Point2D.Float(x0, y0);

        ArrayList<GradualColorDist> gradualColors = getGradualColors();

        float[] dist = new float[gradualColors.size()];
        Color[] colors = new Color[gradualColors.size()];

        refreshDistAndColors(gradualColors, dist, colors);

        LinearGradientPaint paint = new LinearGradientPaint(p1, p2, dist, colors);
        g2d.setPaint(paint);
        g2d.fillRect(x0, y0, WIDTH_GRADUAL, HEIGHT_GRADUAL);

        // 上侧标签为渐进式图例最大值  上
        g2d.setColor(colors[gradualColors.size() - 1]);
        drawGradualTopBarAndLabel(g2d, x0, y0, approximateResolution);

        // 下侧标签为渐进式图例最小值  下
        g2d.setColor(colors[0]);
        drawGradualBottomBarAndLabel(g2d, x0, y0, approximateResolution);
    }

    // 渐进式 - 纵向 - 上
    private void drawGradualTopBarAndLabel(Graphics2D g2d, int x0, int y0, int approximateResolution) {
        // The piece starts at the bar's right edge, extends 15 pixels right and rises 10 pixels
        // above the bar's top. Its label sits to the right of the piece. The label is centered on
        // y0 - GAP_LABEL, the piece's vertical middle.
        x0 = x0 + WIDTH_GRADUAL;
        int[] x1 = new int[]{x0, x0 + PADDING, x0 + WIDTH_GRADUAL, x0 + WIDTH_GRADUAL};
        int[] y1 = new int[]{y0, y0 - WIDTH_BAR, y0 - WIDTH_BAR, y0 };
        g2d.fillPolygon(x1, y1, x1.length);

        String maxLabel = getGradualMaxLabel();
        Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(maxLabel, new TextAttr(getFont()), approximateResolution);

        double labelX = x0 + WIDTH_GRADUAL + GAP_LABEL;
        double labelY = y0 - GAP_LABEL - labelDim.getHeight() / 2D;
        Rectangle2D labelBounds = new Rectangle2D.Double(labelX, labelY, labelDim.getWidth(), labelDim.getHeight());
        GlyphUtils.drawStrings(g2d, maxLabel, new TextAttr(getFont()), labelBounds, approximateResolution);
    }

    // 渐进式 - 纵向 - 下
    private void drawGradualBottomBarAndLabel(Graphics2D g2d, int x0, int y0, int approximateResolution) {
        // Mirror of the top piece, hanging 10 pixels below the bar's bottom edge. The minimum
        // label is centered on the piece's middle at y0 + GAP_LABEL.
        x0 = x0 + WIDTH_GRADUAL;
        y0 = y0 + HEIGHT_GRADUAL;
        int[] x1 = new int[]{x0, x0 + WIDTH_GRADUAL, x0 + WIDTH_GRADUAL, x0 + PADDING};
        int[] y1 = new int[]{y0, y0, y0 + WIDTH_BAR, y0 + WIDTH_BAR};
        g2d.fillPolygon(x1, y1, x1.length);

        String minLabel = getGradualMinLabel();
        Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(minLabel, new TextAttr(getFont()), approximateResolution);

        double labelX = x0 + WIDTH_GRADUAL + GAP_LABEL;
        double labelY = y0 + GAP_LABEL - labelDim.getHeight() / 2D;
        Rectangle2D labelBounds = new Rectangle2D.Double(labelX, labelY, labelDim.getWidth(), labelDim.getHeight());
        GlyphUtils.drawStrings(g2d, minLabel, new TextAttr(getFont()), labelBounds, approximateResolution);
    }

    private void drawIntervalLegend(Graphics2D g2d, int approximateResolution) {
        if(isHorizontalLegend()) {
            drawHorizontalIntervalLegend(g2d, approximateResolution);
        } else {
            drawVerticalIntervalLegend(g2d, approximateResolution);
        }
    }

    /**
     * Swatches are HEIGHT_ITEM wide and HEIGHT_BAR tall with GAP_ITEM between them. The row is
     * centered: a width of 110 with three ranges starts at (110 - 75 - 10) / 2 = 12.5.
     */
    private void drawHorizontalIntervalLegend(Graphics2D g2d, int approximateResolution) {
        List<AreaColor> sectionColors = getSectionColors();
        int labelCount = sectionColors.size();
        double beginX = (getBounds().getWidth() - labelCount * HEIGHT_ITEM - (labelCount - 1) * GAP_ITEM) / 2D;

        // Walks the list backwards, so the last (lowest) range is drawn leftmost and values
        // increase to the right.
        for(int i = labelCount - 1; i >= 0; i--) {
            AreaColor areaColor = sectionColors.get(i);
            String intervalLabel = getIntervalLabelContent(getMinValueFromAreaColor(areaColor), getMaxValueFromAreaColor(areaColor));

            Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(intervalLabel, new TextAttr(getFont()), approximateResolution);
            double labelWidth = labelDim.getWidth();
            double labelHeight = labelDim.getHeight();

            // The swatch row sits below one label row and a gap. valueLabelY is where the lower
            // label row starts.
            double itemY = PADDING + labelHeight + GAP_LABEL;
            double valueLabelY = itemY + HEIGHT_BAR + GAP_LABEL;

            Color c = areaColor.getAreaColor();
            RoundRectangle2D itemRectangle = new RoundRectangle2D.Double(beginX, itemY, HEIGHT_ITEM, HEIGHT_BAR, 2, 2);
            g2d.setColor(c);
            g2d.fill(itemRectangle);

            //label大小不固定,下侧标签要加高度差
            double labelY = (labelCount - 1 - i) % 2 == 0 ? PADDING : valueLabelY;

            // Labels alternate, starting above the leftmost swatch, so neighboring labels sit on
            // different rows and don't collide. Each label is centered on its swatch: a 45-pixel
            // label starts 10 pixels left of it.
            double labelX = beginX - (labelWidth - HEIGHT_ITEM) / 2;
            Rectangle2D labelBounds = new Rectangle2D.Double(labelX, labelY, labelWidth, labelHeight);
            GlyphUtils.drawStrings(g2d, intervalLabel, new TextAttr(getFont()), labelBounds, approximateResolution);

            beginX = beginX + HEIGHT_ITEM + GAP_ITEM;
        }
    }

    /**
     * Swatches stack top-down in list order, so the first (highest) range is on top. The stack is
     * centered vertically, and all labels share one column to the right of the swatches.
     */
    private void drawVerticalIntervalLegend(Graphics2D g2d, int approximateResolution) {
        List<AreaColor> sectionColors = getSectionColors();
        int labelCount = sectionColors.size();
        double itemX = PADDING;
        double labelX = PADDING + WIDTH_ITEM + GAP_LABEL;
        double beginY = (getBounds().getHeight() - labelCount * HEIGHT_ITEM - (labelCount - 1) * GAP_ITEM) / 2D;

        for(int i = 0; i < labelCount; i++) {
            AreaColor areaColor = sectionColors.get(i);
            String intervalLabel = getIntervalLabelContent(getMinValueFromAreaColor(areaColor), getMaxValueFromAreaColor(areaColor));

            Dimension2D labelDim = GlyphUtils.calculateTextDimensionWithNoRotation(intervalLabel, new TextAttr(getFont()), approximateResolution);

            Color c = areaColor.getAreaColor();
            RoundRectangle2D itemRectangle = new RoundRectangle2D.Double(itemX, beginY, WIDTH_ITEM, HEIGHT_ITEM, 2, 2);

            g2d.setColor(c);
            g2d.fill(itemRectangle);

            //label大小不固定,下侧标签要加高度差
            double labelY = beginY - (labelDim.getHeight() - HEIGHT_ITEM) / 2D;
            // labelY centers the label on its swatch: a 12-pixel line against a 25-pixel swatch
            // gives beginY + 6.5.
            Rectangle2D labelBounds = new Rectangle2D.Double(labelX, labelY, labelDim.getWidth(), labelDim.getHeight());
            GlyphUtils.drawStrings(g2d, intervalLabel, new TextAttr(getFont()), labelBounds, approximateResolution);

            beginY = beginY + HEIGHT_ITEM + GAP_ITEM;
        }
    }

    /**
     * Gradient JSON includes stops in list order under "color". min and max appear only if a
     * custom flag is set.
     */
    private JSONObject getGradualJSON() throws JSONException {
        JSONObject jo = JSONObject.create();

        if(isCustomMax || isCustomMin) {
            jo.put("min", getMin());
            jo.put("max", getMax());
        }

        JSONArray paletteArray = JSONArray.create();
        for(GradualColorDist gradualColorDist : gradualColors) {
            paletteArray.put(gradualColorDist.toJSON());
        }
        jo.put("color", paletteArray);

        return jo;
    }

    /**
     * One JSON object per section in list order. from and to are normalized so that from is never
     * greater than to, and the color is converted to a CSS color string.
     */
    private JSONArray getIntervalJSON(Repository dataProvider) throws JSONException{
        JSONArray ja = JSONArray.create();

        for (AreaColor areaColor : sectionColors) {
            JSONObject item = JSONObject.create();
            item.put("from", getMinValueFromAreaColor(areaColor));
            item.put("to", getMaxValueFromAreaColor(areaColor));
            item.put("color", StableUtils.javaColorToCSSColor(areaColor.getAreaColor()));

            ja.put(item);
        }

        return ja;
    }

    /**
     * Automatic section form: the client gets only the base color and the split count.
     */
    private JSONObject getIntervalAutoJSON() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("color", StableUtils.javaColorToCSSColor(mainColor));
        jo.put("splitNumber", number);
        return jo;
    }

    /**
     * Starts from the superclass legend JSON and flags whether the range is continuous. GRADUAL
     * adds its label format. SECTION adds a formatter function only for a common value format with
     * a non-null Format; otherwise it adds the HTML label settings.
     */
    @Override
    public JSONObject toJSONObject(Repository dataProvider) throws JSONException {

        JSONObject jo = super.toJSONObject(dataProvider);
        jo.put("continuous", legendType == LegendType.GRADUAL);

        switch (getLegendType()) {
            case GRADUAL:
                jo.put("range", getGradualJSON());
                getLegendLabelFormat().addToJSONObject(jo);
                break;
            case SECTION:
                jo.put("range", customSection ? (Object) getIntervalJSON(dataProvider) : (Object) getIntervalAutoJSON());
                if (getLegendLabelFormat().isCommonValueFormat()) {
                    if (getLegendLabelFormat().getFormat() != null) {
                        jo.put("formatter", VanChartAttrHelper.getIntervalLegendFormatFunction(getLegendLabelFormat().getFormat()));
                    }
                } else {
                    getLegendLabelFormat().getHtmlLabel().addToJSONObject(jo);
                }
                break;
            default:
                break;
        }

        return jo;
    }

    /**
     * Exactly one of "legend" and "rangeLegend" is enabled. ORDINARY calls the superclass
     * serializer directly, so its JSON never carries the "continuous" flag or range data added by
     * the override here.
     */
    @Override
    public void addLegendJSON(JSONObject jo, Repository dataProvider) throws JSONException {
        switch (getLegendType()) {
            case ORDINARY:
                jo.put("legend", super.toJSONObject(dataProvider));
                jo.put("rangeLegend", VanChartAttrHelper.getDisabledJSON());
                break;
            default:
                jo.put("rangeLegend", toJSONObject(dataProvider));
                jo.put("legend", VanChartAttrHelper.getDisabledJSON());
                break;
        }
    }

    /**
     * Refresh replaces only the "range" entry on the object passed in, using the same range
     * builders as toJSONObject. ORDINARY returns it unchanged.
     */
    @Override
    public JSONObject addLegendJSON4Refresh(JSONObject jo, Repository dataProvider) throws JSONException {
        switch (getLegendType()) {
            case GRADUAL:
                jo.put("range", getGradualJSON());
                break;
            case SECTION:
                jo.put("range", customSection ? (Object) getIntervalJSON(dataProvider) : (Object) getIntervalAutoJSON());
                break;
            default:
                break;
        }

        return jo;
    }
}
