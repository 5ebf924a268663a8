/*
 * Lays out a funnel chart one category at a time. Each series becomes one horizontal edge. Its
 * length follows the absolute value of its point, and its drop below the previous edge follows the
 * change from the previous series' value. Consecutive edges are joined into trapezoid shapes.
 * Labels sit in a right-aligned column, optionally joined to their edge by a lead line, and are
 * respaced evenly or hidden when they overlap. The per-series arrays, label column width and
 * origin are shared fields overwritten for every category, so label widths must be measured before
 * edges are sized, and edges must be placed before labels and shapes.
 */
package com.fr.chart.chartglyph;

import com.fr.base.ScreenResolution;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * 漏斗图
 */
public class FunnelPlotGlyph extends PlotGlyph {
    /**
     * Fraction of plot height kept empty above and below the funnel, so the edges span 80% of the
     * height.
     */
    private final static double TOP_BOTTOM_GAP = 0.1;
    /**
     * Fraction of plot width kept as left and right margin; the label column ends at 95% of the
     * width.
     */
    private final static double LEFT_RIGHT_GAP = 0.05;
    /**
     * Extra horizontal run, as a fraction of plot width, between the lead line's bend and its end
     * before the label.
     */
    private final static double LABEL_GAP = 0.06;
    /**
     * Fraction of plot width left free between an edge and the start of its lead line, and between
     * the line's end and the label column.
     */
    private final static double LEAD_LINE_GAP = 0.01;
    /**
     * Cap on the label column width as a fraction of plot width.
     */
    private final static double MAX_LABEL_WIDTH = 0.46;
    /**
     * Fraction of plot width placed between the two text parts of a label; it is also added to the
     * column width.
     */
    private final static double LABEL_VALUE_GAP = 0.02;

    /**
     * Pixels each trapezoid is inset from the two edges it joins, leaving a 2-pixel gap between
     * adjacent trapezoids.
     */
    private final static double SERIES_GAP = 1D;

    /**
     * Left x of each series' horizontal edge for the category being laid out, indexed by series.
     */
    private double[] seriesX;

    /**
     * y of each series' edge; it grows with the series index, so edges run from top to bottom.
     */
    private double[] seriesY;

    /**
     * Vertical distance of each edge below the previous one; entry 0 is 0, so the first edge sits
     * at the top margin.
     */
    private double[] seriesHeight;

    private double[] seriesWidth;

    /**
     * Label column width, set by calculateLabelWidth; it is 0 when any point of the category has
     * no label.
     */
    private double labelWidth = 0D;
    /**
     * Left x of the label column; it keeps its previous value when calculateLabelWidth stops
     * early.
     */
    private double labelX = 0D;

    /**
     * Horizontal centre of the funnel and y of its first edge, in plot-relative pixels.
     */
    private Point originalPoint;

    /**
     * Cleared by calculateLabelWidth when a point lacks a label; while false, initSeriesWidth
     * gives the funnel 90% of the plot width.
     */
    private boolean isShowLabel = true;


    public FunnelPlotGlyph() {

    }

    /**
     * 所有系列在该分类下的值的绝对值之和
     */
    private double getTotalValue(int i) {
        double value = 0D;

        int size = this.getSeriesSize();

        for (int s = 0; s < size; s++) {
            value += Math.abs(((DataPoint4Funnel) this.getSeries(s).getDataPoint(i)).getValue());
        }

        return value;
    }

    /**
     * Sums the absolute changes between consecutive series at category i; values 100, 60, 20 give
     * 40 + 40 = 80. With one series the sum is 0.
     */
    private double getTotalHeight(int i) {
        double height = 0D;

        for (int s = 1; s < this.getSeriesSize(); s++) {
            DataPoint4Funnel lastPoint = (DataPoint4Funnel) this.getSeries(s - 1).getDataPoint(i);
            DataPoint4Funnel currentPoint = (DataPoint4Funnel) this.getSeries(s).getDataPoint(i);

            height += Math.abs(lastPoint.getValue() - currentPoint.getValue());
        }

        return height;
    }

    /**
     * Splits 80% of the plot height among the steps between consecutive edges in proportion to
     * each step's change. For values 100, 60, 20 and height 500, the 400 available is split 200
     * and 200. When all values are equal the total is 0 and each step gets an even share instead,
     * which avoids dividing by zero.
     */
    private void initSeriesHeight(int i) {
        double totalHeight = getTotalHeight(i);
        double ranHeight = this.getBounds().getHeight() * (1D - 2D * TOP_BOTTOM_GAP);

        seriesHeight = new double[this.getSeriesSize()];

        seriesHeight[0] = 0.0;

        for (int s = 1; s < this.getSeriesSize(); s++) {

            DataPoint4Funnel lastPoint = (DataPoint4Funnel) this.getSeries(s - 1).getDataPoint(i);
            DataPoint4Funnel currentPoint = (DataPoint4Funnel) this.getSeries(s).getDataPoint(i);

            seriesHeight[s] = totalHeight == 0 ? ranHeight / (this.getSeriesSize() - 1)
                    : Math.abs(lastPoint.getValue() - currentPoint.getValue()) / totalHeight * ranHeight;
        }
    }

    /**
     * Scales each edge so the largest absolute value fills the available width: 82% of the plot
     * width minus the label column, or 90% without labels. For width 1000, label column 200 and
     * values 100, 60, -20, the available 620 gives 620, 372 and 124; negative values are sized by
     * magnitude.
     */
    private void initSeriesWidth(int i) {

        double ranWidth = this.getBounds().getWidth() * 0.8200000000000001 - labelWidth;

        if (!isShowLabel) {
            ranWidth = this.getBounds().getWidth() * (1D - 2D * LEFT_RIGHT_GAP);
        }

        seriesWidth = new double[this.getSeriesSize()];

        DataPoint4Funnel first = (DataPoint4Funnel) this.getSeries(0).getDataPoint(i);

        double maxWidth = getMaxValue(i);

        for (int s = 0; s < this.getSeriesSize(); s++) {
            DataPoint4Funnel dataPoint = (DataPoint4Funnel) this.getSeries(s).getDataPoint(i);

            seriesWidth[s] = Math.abs(dataPoint.getValue()) / maxWidth * ranWidth;
        }
    }

    /**
     * Largest absolute value at category i. Starting from Double.MIN_VALUE keeps the result
     * positive, so when every value is 0 the widths come out 0 instead of NaN.
     */
    private double getMaxValue(int i) {
        double maxValue = java.lang.Double.MIN_VALUE;

        for (int s = 0; s < this.getSeriesSize(); s++) {
            maxValue = Math.max(Math.abs(this.getSeries(s).getDataPoint(i).getValue()), maxValue);
        }

        return maxValue;
    }

    /**
     * Widest edge of the current category; 0 when there are no series.
     */
    private double getMaxSeriesWidth() {
        double maxWidth = 0D;

        for (int i = 0; i < seriesWidth.length; i++) {
            maxWidth = Math.max(maxWidth, seriesWidth[i]);
        }

        return maxWidth;
    }

    /**
     * Places the funnel's centre so its widest edge starts at the left margin: width 1000 and
     * widest edge 620 give x = 50 + 310 = 360. y is the top margin, and both values are truncated
     * to whole pixels.
     */
    private void calculateOriginalPoint() {
        int x = (int) (this.getBounds().getWidth() * LEFT_RIGHT_GAP + getMaxSeriesWidth() / 2D);
        int y = (int) (this.getBounds().getHeight() * TOP_BOTTOM_GAP);

        originalPoint = new Point(x, y);
    }

    /**
     * Needs seriesWidth and seriesHeight already filled for this category. Each edge is centred on
     * the origin's x and the heights accumulate downwards, so a top margin of 50 and heights 0,
     * 200, 200 put the edges at y 50, 250 and 450.
     */
    private void calculateSeriesXY() {
        seriesX = new double[this.getSeriesSize()];
        seriesY = new double[this.getSeriesSize()];

        calculateOriginalPoint();

        double y = 0D;

        for (int s = 0; s < this.getSeriesSize(); s++) {
            seriesX[s] = originalPoint.getX() - seriesWidth[s] / 2.0;

            y += seriesHeight[s];
            seriesY[s] = originalPoint.getY() + y;
        }
    }

    /**
     * The order matters: positions depend on both arrays.
     */
    private void initSeriesBounds(int i) {
        initSeriesHeight(i);

        initSeriesWidth(i);

        calculateSeriesXY();
    }

    /**
     * Measures each label's two text parts from getSeriesValueString and keeps the widest of each
     * part separately, so every label in the category shares one column layout. If any point has
     * no label, the method stops with a zero column width and turns labels off, leaving labelX
     * unchanged.
     */
    private void calculateLabelWidth(int i, int screenResolution) {
        double firstLabelMaxWidth = 0.0, secondLabelMaxWidth = 0.0;
        double labelMaxWidth = this.getBounds().getWidth() * MAX_LABEL_WIDTH;

        double gap = this.getBounds().getWidth() * LABEL_VALUE_GAP;

        for (int j = 0; j < this.getSeriesSize(); j++) {
            DataPoint4Funnel point4Funnel = (DataPoint4Funnel) this.getSeries(j).getDataPoint(i);

            TextGlyph label = point4Funnel.getDataLabel();

            if (label == null) {
                labelWidth = 0;
                isShowLabel = false;
                return;
            }

            // The gap is already stored on the points visited before a later point without a label
            // stops the method.
            point4Funnel.setValueGap(gap);

            Dimension2D dimension2D1 = null;
            Dimension2D dimension2D2 = null;

            String[] series = point4Funnel.getSeriesValueString();

            TextAttr textAttr = label.getTextAttr();

            // Only the first two entries are read; empty or null parts add no width.
            if (series != null) {
                if (series[0] != null && !StringUtils.isEmpty(series[0])) {
                    dimension2D1 = GlyphUtils.calculateTextDimensionWithNoRotation(series[0], textAttr, screenResolution);
                }

                if (series[1] != null && !StringUtils.isEmpty(series[1])) {
                    dimension2D2 = GlyphUtils.calculateTextDimensionWithNoRotation(series[1], textAttr, screenResolution);
                }
            }

            if (dimension2D1 != null && dimension2D1.getWidth() > firstLabelMaxWidth) {
                firstLabelMaxWidth = dimension2D1.getWidth();
            }

            if (dimension2D2 != null && dimension2D2.getWidth() > secondLabelMaxWidth) {
                secondLabelMaxWidth = dimension2D2.getWidth();
            }
        }

        // Every labelled point gets the widest second part, so the value parts line up across
        // series.
        for (int j = 0; j < this.getSeriesSize(); j++) {
            DataPoint4Funnel point4Funnel = (DataPoint4Funnel) this.getSeries(j).getDataPoint(i);
            if (point4Funnel.getDataLabel() != null) {
                point4Funnel.setValueWidth(secondLabelMaxWidth);
            }
        }

        // The column is capped at 46% of plot width and right-aligned at the margin. Width 1000
        // with parts 120 and 60 and a gap of 20 gives a width of 200 and labelX 750.
        labelWidth = Math.min((firstLabelMaxWidth + secondLabelMaxWidth + gap), labelMaxWidth);

        labelX = this.getBounds().getWidth() * (1 - LEFT_RIGHT_GAP) - labelWidth;
    }

    @Override
    public void layoutAxisGlyph(int screenResolution) {
    }

    protected void initLabelData(int currentCategoryID, int screenResolution) {
        calculateLabelWidth(currentCategoryID, screenResolution);
    }

    @Override
    public void layoutDataSeriesGlyph(int screenResolution) {
        for (int i = 0; i < this.getCategoryCount(); i++) {
            deal4EachCategory(i, screenResolution);
        }

        dealLabelBoundsInOrder();
    }

    /**
     * Finds the series holding a point equal to dataPoint in any category. Series are searched in
     * order, so an earlier series with an equal point wins.
     */
    private int indexOfDataPoint(DataPoint dataPoint) {
        int size = this.getSeriesSize();

        for (int s = 0; s < size; s++) {
            // Points are matched against every category. When nothing matches, index 0 is returned.
            for (int c = 0; c < this.getCategoryCount(); c++) {
                if (ComparatorUtils.equals(dataPoint, this.getSeries(s).getDataPoint(c))) {
                    return s;
                }
            }
        }

        return 0;
    }

    @Override
    protected void dealLabelBoundsOutPlotBounds(Rectangle2D rectangle2D, GeneralPath guiderline, DataPoint dataPoint, List keyList, int currentCategoryID) {
        DataPoint4Funnel dataPoint4Funnel = (DataPoint4Funnel) dataPoint;
        if (!dataPoint4Funnel.isShowLabel()) {
            return;
        }

        // 如果没有标签直接返回
        if (dataPoint.getDataLabel() == null || StringUtils.isEmpty(dataPoint.getDataLabel().text)) {
            return;
        }

        if (rectangle2D.getX() >= this.getBounds().getX() && rectangle2D.getMaxX() <= this.getBounds().getMaxX()) {
            return;
        }

        // preWidth is the visible width: a label from x 80 to 200 in a plot starting at 100 keeps
        // 100.
        double preWidth = rectangle2D.getWidth();

        if (rectangle2D.getX() < this.getBounds().getX()) {
            preWidth = rectangle2D.getMaxX() - this.getBounds().getX();
        } else if (rectangle2D.getMaxX() > this.getBounds().getMaxX()) {
            preWidth = this.getBounds().getMaxX() - rectangle2D.getX();
        }

        AttrContents attrContents = (AttrContents) this.getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
        TextAttr textMark = attrContents.getTextAttr();

        int n = 0;
        String value = dataPoint4Funnel.getDataLabel().getText();

        // Text is measured at the current screen resolution rather than at a passed-in value.
        int screenResolution = ScreenResolution.getScreenResolution();

        // Stops at the first n whose prefix plus ellipsis is wider than the room, so prefix n-1 is
        // the longest that fits. For "abcdef", where "abc…" is too wide, n is 3 and "ab…" is
        // shown. If every prefix fits, n reaches the text length and the last character is still
        // replaced by the ellipsis.
        for (; n < value.length(); n++) {
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(value.substring(0, n) + "…", textMark, screenResolution);
            if (dim.getWidth() > preWidth) {
                break;
            }
        }

        // n is 0 when even the ellipsis alone is too wide.
        if (n == 0) {
            dataPoint4Funnel.setShowText("…");
        } else {
            dataPoint4Funnel.setShowText(value.substring(0, n - 1) + "…");
        }

        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(dataPoint4Funnel.getShowText(), textMark, screenResolution);

        // A label that overflowed on the left is moved to start at the plot's left edge; otherwise
        // it keeps its x and only its width shrinks.
        if (rectangle2D.getX() < this.getBounds().getX()) {
            rectangle2D.setRect(this.getBounds().getX(), rectangle2D.getY(), dim.getWidth(), rectangle2D.getHeight());
        } else {
            rectangle2D.setRect(rectangle2D.getX(), rectangle2D.getY(), dim.getWidth(), rectangle2D.getHeight());
        }

        dataPoint4Funnel.getDataLabel().setBounds(rectangle2D);
    }

    protected void deal4EachCategory(int currentCategoryID, int screenResolution) {
        // These steps share fields and must run in this order: the label column width feeds the
        // edge widths, and label placement and shapes read the edge positions.
        initLabelData(currentCategoryID, screenResolution);

        // 初始化区域信息
        initSeriesBounds(currentCategoryID);

        // 确定Label区域的位置，包括偏差位置
        dealLabelBounds(currentCategoryID, screenResolution);

        dealWithDataSeries(currentCategoryID, screenResolution);
    }

    /**
     * Builds the trapezoid above each series' edge, starting from the previous series' edge. The
     * first series is paired with itself, so its shape gets an empty path; points whose value is
     * null get no shape.
     */
    protected void dealWithDataSeries(int currentCategoryID, int screenResolution) {
        int size = this.getSeriesSize();

        for (int seriesIndex = 0; seriesIndex < size; seriesIndex++) {
            DataPoint4Funnel dataPoint = (DataPoint4Funnel) this.getSeries(seriesIndex).getDataPoint(currentCategoryID);

            DataPoint4Funnel preDataPoint;
            if (seriesIndex > 0) {
                preDataPoint = (DataPoint4Funnel) this.getSeries(seriesIndex - 1).getDataPoint(currentCategoryID);
            } else {
                preDataPoint = dataPoint;
            }

            if (!dataPoint.isValueIsNull()) {
                // 计算ShapeGlyph
                ShapeGlyph shapeGlyph = calculateShapeGlyph4DifferentSub(preDataPoint, dataPoint);
                dataPoint.setDrawImpl(shapeGlyph);
            }
        }
    }

    /**
     * 前后两个系列之间的梯形shape
     */
    private ShapeGlyph calculateShapeGlyph4DifferentSub(DataPoint preDataPoint, DataPoint currentDataPoint) {
        GeneralPath generalPath = new GeneralPath();

        // Series positions come from indexOfDataPoint, not from the loop index, and the path stays
        // empty when both points resolve to the same series.
        int currentSeries = indexOfDataPoint(preDataPoint);
        int nextSeries = indexOfDataPoint(currentDataPoint);

        if (currentSeries != nextSeries) {
            // Corners in order: top-left and top-right of the upper edge moved down by SERIES_GAP,
            // then bottom-right and bottom-left of the lower edge moved up by the same amount.
            generalPath.moveTo(seriesX[currentSeries], seriesY[currentSeries] + SERIES_GAP);
            generalPath.lineTo(seriesX[currentSeries] + seriesWidth[currentSeries], seriesY[currentSeries] + SERIES_GAP);
            generalPath.lineTo(seriesX[nextSeries] + seriesWidth[nextSeries], seriesY[nextSeries] - SERIES_GAP);
            generalPath.lineTo(seriesX[nextSeries], seriesY[nextSeries] - SERIES_GAP);

            generalPath.closePath();
        }

        ShapeGlyph shapeGlyph = new ShapeGlyph(generalPath);
        // Fill and style come from the conditions matching the current point, given the series
        // colour list.
        shapeGlyph.dealCondition(this.getConditionCollection(), currentDataPoint, createColors4Series());

        return shapeGlyph;
    }

    /**
     * A lead line is drawn only when the label has text and bounds and the point's content
     * attributes turn guide lines on.
     */
    protected boolean isGuideLineShow(DataPoint dataPoint) {
        TextGlyph label = dataPoint.getDataLabel();
        if (label == null) {
            return false;
        }

        AttrContents attrContents = (AttrContents) this.getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);

        return label.getText() != null && attrContents.isShowGuidLine() && label.getBounds() != null;
    }

    /**
     * Tests bounds against the labels collected so far. Only when they do not overlap are they
     * added to the path, widened by 2 pixels. Null bounds never overlap and are not added.
     */
    private boolean isCoverLabelBounds(GeneralPath genera, java.awt.geom.Rectangle2D bounds) {
        if (bounds == null) {
            return false;
        }

        if (!genera.intersects(bounds)) {
            genera.append(new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 2, bounds.getHeight()), false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断当前分类下的标签区域是否有重叠
     */
    private boolean checkCoverLabelBounds(int currentCategoryID) {
        // Scans labels in series order and reports the first overlap, so the path holds only the
        // labels before it.
        GeneralPath generalPath = new GeneralPath();

        for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
            DataPoint4Funnel dataPoint = (DataPoint4Funnel) this.getSeries(seriesIndex).getDataPoint(currentCategoryID);
            if (dataPoint == null) {
                continue;
            }

            TextGlyph textGlyph = dataPoint.getDataLabel();
            if (textGlyph != null) {
                String text = textGlyph.getText();
                if (text != null && text.length() > 0) {
                    if (isCoverLabelBounds(generalPath, textGlyph.getBounds())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void adjustCoverLabelBounds(int currentCategoryID) {
        // Same scan as checkCoverLabelBounds, but it keeps going: a label overlapping any earlier
        // kept label loses its bounds and lead line, so later series give way to earlier ones.
        GeneralPath generalPath = new GeneralPath();

        for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
            DataPoint4Funnel dataPoint = (DataPoint4Funnel) this.getSeries(seriesIndex).getDataPoint(currentCategoryID);
            if (dataPoint == null) {
                continue;
            }

            TextGlyph textGlyph = dataPoint.getDataLabel();
            if (textGlyph != null) {
                String text = textGlyph.getText();
                if (text != null && text.length() > 0) {
                    if (isCoverLabelBounds(generalPath, textGlyph.getBounds())) {
                        textGlyph.setBounds(null);
                        dataPoint.setLeadLine(null);
                    }
                }
            }
        }
    }

    /**
     * First places every label next to its edge. A point without a label ends the method at once,
     * so neither the overlap pass nor label initialisation runs for this category.
     */
    protected void dealLabelBounds(int currentCategoryID, int screenResolution) {
        // lay out the label bounds of each series
        for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
            DataPoint4Funnel dataPoint = (DataPoint4Funnel) this.getSeries(seriesIndex).getDataPoint(currentCategoryID);
            if (dataPoint == null) {
                continue;
            }

            TextGlyph textGlyph = dataPoint.getDataLabel();

            if (textGlyph == null) {
                return;
            }

            String text = textGlyph.getText();
            if (text != null && text.length() > 0) {
                dealOutsideLabelBounds(textGlyph, dataPoint, indexOfDataPoint(dataPoint), screenResolution);
            }
        }

        // dealing with label bounds whether is covered
        if (checkCoverLabelBounds(currentCategoryID)) {
            dealLabelBoundsWithCover(currentCategoryID, screenResolution);
        }

        // initLabel runs series by series until the first point without a label.
        for (int s = 0; s < this.getSeriesSize(); s++) {
            DataPoint4Funnel dataPoint4Funnel = (DataPoint4Funnel) this.getSeries(s).getDataPoint(currentCategoryID);
            if (dataPoint4Funnel == null) {
                continue;
            }

            if (dataPoint4Funnel.getDataLabel() == null) {
                break;
            } else {
                // 初始化Label
                dataPoint4Funnel.initLabel(screenResolution);
            }
        }
    }

    /**
     * Walks the series as the first pass of dealLabelBounds does, but with evenly spaced
     * positions; labels that still overlap afterwards are removed by adjustCoverLabelBounds.
     */
    protected void dealLabelBoundsWithCover(int currentCategoryID, int screenResolution) {

        for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
            DataPoint4Funnel dataPoint = (DataPoint4Funnel) this.getSeries(seriesIndex).getDataPoint(currentCategoryID);

            if (dataPoint == null) {
                continue;
            }

            TextGlyph textGlyph = dataPoint.getDataLabel();

            if (textGlyph == null) {
                return;
            }

            String text = textGlyph.getText();

            if (text != null && text.length() > 0) {
                dealOutsideLabelBoundsWithCover(textGlyph, dataPoint, indexOfDataPoint(dataPoint), screenResolution);
            }
        }

        adjustCoverLabelBounds(currentCategoryID);
    }

    /**
     * Centres the label vertically on its edge's y, inside the label column.
     */
    private void dealOutsideLabelBounds(TextGlyph textGlyph, DataPoint4Funnel currentDataPoint, int indexOfPoint, int screenResolution) {
        Rectangle2D labelBounds = new Rectangle2D.Double();

        Dimension2D textDim = GlyphUtils.calculateTextDimensionWithNoRotation(textGlyph.getText(), textGlyph.getTextAttr(), screenResolution);

        double startY = seriesY[indexOfPoint] - textDim.getHeight() / 2D;

        labelBounds.setRect(labelX, startY, labelWidth, textDim.getHeight());

        dealOutsideLabelBoundsWhenNormal(labelBounds, currentDataPoint, indexOfPoint);
    }

    private void dealOutsideLabelBoundsWithCover(TextGlyph textGlyph, DataPoint4Funnel currentDataPoint, int indexOfPoint, int screenResolution) {
        Rectangle2D labelBounds = new Rectangle2D.Double();

        Dimension2D textDim = GlyphUtils.calculateTextDimensionWithNoRotation(textGlyph.getText(), textGlyph.getTextAttr(), screenResolution);

        // Spaces label centres evenly over the funnel height, starting from the first edge. Height
        // 500 with 3 series gives a step of 200, so with a first edge at 50 the centres are 50,
        // 250 and 450, whatever the values.
        double height = this.getBounds().getHeight() * (1D - 2D * TOP_BOTTOM_GAP) / (seriesY.length - 1);

        double startY = seriesY[0] + height * indexOfPoint - textDim.getHeight() / 2D;

        labelBounds.setRect(labelX, startY, labelWidth, textDim.getHeight());

        dealOutsideLabelBoundsWhenNormal(labelBounds, currentDataPoint, indexOfPoint);
    }

    /**
     * The bounds are stored before isGuideLineShow, which needs them set.
     */
    private void dealOutsideLabelBoundsWhenNormal(Rectangle2D labelBounds, DataPoint4Funnel point, int seriesIndex) {
        point.getDataLabel().setBounds(labelBounds);

        if (isGuideLineShow(point)) {
            dealWidthLine(point, seriesIndex);
        }
    }

    /**
     * Builds a three-point lead line. It starts just right of the edge's right end at the edge's
     * y, runs diagonally to a bend before the label column at the label's centre y, then runs
     * level to just before the column. For width 1000 and labelX 750, the bend is at x 680 and the
     * line ends at 740.
     */
    protected void dealWidthLine(DataPoint4Funnel currentDataPoint, int seriesIndex) {
        GeneralPath leadLine = new GeneralPath();

        double drawPoint1X = seriesX[seriesIndex] + seriesWidth[seriesIndex] + this.getBounds().getWidth() * LEAD_LINE_GAP;
        double drawPoint1Y = seriesY[seriesIndex];

        double drawPoint2X = labelX - this.getBounds().getWidth() * (LABEL_GAP + LEAD_LINE_GAP);
        double drawPoint3X = labelX - this.getBounds().getWidth() * LEAD_LINE_GAP;

        double y = drawPoint1Y;

        if (currentDataPoint.getDataLabel() != null) {
            y = currentDataPoint.getDataLabel().getBounds().getCenterY();
        }

        double drawPoint3Y = y;

        leadLine.moveTo(drawPoint1X, drawPoint1Y);
        leadLine.lineTo(drawPoint2X, drawPoint3Y);
        leadLine.lineTo(drawPoint3X, drawPoint3Y);

        currentDataPoint.setLeadLine(leadLine);
    }

    @Override
    public void draw(Graphics graphic, int screenResolution) {
        Graphics2D graphics2D = (Graphics2D) graphic;

        drawInfo(graphic);

        // 所有的绘制,都要基于正确的x,y坐标还原
        graphics2D.translate(this.getBounds().getX(), this.getBounds().getY());
        graphics2D.translate(-this.getBounds().getX(), -this.getBounds().getY());

        /**
         * 实际绘制过程交给父类
         */
        super.draw(graphic, screenResolution);
    }

    /**
     * Extra tooltip value
     *
     * @return FR Template value
     */
    @Override
    protected String getExtraTooltipValue() {
        return "${SERIES}";
    }

    @Override
    public boolean equals(Object obj) {
        // Any two funnel plots compare equal, whatever their data or layout.
        return obj instanceof FunnelPlotGlyph;
    }

    @Override
    public String getPlotGlyphType() {
        return "FunnelPlotGlyph";
    }

    @Override
    public String getChartType() {
        return "Funnel";
    }

    @Override
    public boolean isSupportLegend() {
        return false;
    }
}
