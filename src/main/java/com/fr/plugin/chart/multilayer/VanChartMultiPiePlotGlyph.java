/*
 * Lays out a multi-level ring chart in which each series holds one root data point and that root's
 * descendants form the outer rings. Percentages are computed within each sibling group, and a
 * node's share of the whole angle is its percent multiplied by all its ancestors' percents. Layout
 * walks each series tree depth-first: it builds an annular sector per node, places inside labels,
 * and sorts leaf outside labels into four quadrant lists. If outside labels overflow,
 * radiusPercent shrinks by 0.05 and the layout reruns. Colors come from the root or series color,
 * shifted per level by isLight, and the JSON output puts every root into one series object.
 */
package com.fr.plugin.chart.multilayer;

import com.fr.base.background.ColorBackground;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.pie.VanChartPiePlotGlyph;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 多层环形图
 */
@EnableMetrics
public class VanChartMultiPiePlotGlyph extends VanChartPiePlotGlyph {


    /**
     * Cached tree depth where 0 means not yet computed; getLevelCount fills it on first use and no
     * shown code resets it.
     */
    private int levelCount = 0;//多层旭日图的级数
    private boolean isLight = true;//如果为true,子节点比父节点的颜色轻，isLight为false，子节点比父节点的颜色重
    /**
     * Only reaches the series JSON combined with ToJSONUtils.isSupportDynamicChart(), so drilldown
     * is written true only when both hold.
     */
    private boolean isDrill = false;// 是否可以做下钻操作.

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean light) {
        isLight = light;
    }

    public boolean isDrill() {
        return isDrill;
    }

    public void setDrill(boolean drill) {
        isDrill = drill;
    }

    /**
     * 多层环形图有多少级
     *
     * @return 判断结构树中有多少级的
     */
    public int getLevelCount() {
        // Depth is taken from series 0's root only, on the assumption that every series tree has
        // the same depth.
        if (levelCount == 0) {
            levelCount = calculateDepth((VanChartMultiPieDataPoint) this.getSeries(0).getDataPoint(0));
        }
        return levelCount;
    }

    /**
     * 算出以node为根节点的树的高度
     */
    private int calculateDepth(VanChartMultiPieDataPoint node) {
        // Levels are counted from 0 at the root, so a leaf at levelIndex 2 means three levels.
        if (node.isLeafPoint()) {
            return node.getLevelIndex() + 1;
        }
        // Follows only the first child at each level, so the depth is that of the leftmost branch.
        return calculateDepth((node.getChildDataPointList().get(0)));
    }

    /**
     * 计算每个扇形的百分比
     */
    public void calculateDataPointPercentValue() {
        // Root percents are relative to the sum of absolute root values across all series; roots
        // 30 and -10 give a total of 40, so 0.75 and 0.25.
        int con = getSeriesSize();
        double seriesCount = 0.0d;

        for (int i = 0; i < con; i++) {
            DataPoint dp = this.getSeries(i).getDataPoint(0);
            seriesCount += Math.abs(dp.getValue());
        }
        for (int i = 0; i < con; i++) {
            DataPoint point = this.getSeries(i).getDataPoint(0);
            // 判断是否有子节点，如果有子节点, 计算子节点的百分比
            if (point instanceof VanChartMultiPieDataPoint) {
                // Children are computed before their root's own percent; each child's percent is
                // relative only to its siblings.
                calculateChildDataPointPercentValue((VanChartMultiPieDataPoint) point);
            }

            double value = Math.abs(point.getValue());
            // With a zero total the percent is left unset rather than divided by zero.
            if (seriesCount != 0) {
                point.setPercentValue(value / seriesCount);
            }
        }
    }

    /**
     * A child's percent is its share within its sibling group; getPercent later multiplies it
     * through the ancestors to get a share of the whole circle.
     */
    private void calculateChildDataPointPercentValue(VanChartMultiPieDataPoint root) {
        if (!root.isLeafPoint()) {
            List childList = root.getChildDataPointList();
            double total = 0;

            for (int i = 0; i < childList.size(); i++) {
                VanChartMultiPieDataPoint child = (VanChartMultiPieDataPoint) childList.get(i);
                total += Math.abs(child.getValue());
            }

            for (int i = 0; i < childList.size(); i++) {
                VanChartMultiPieDataPoint point = (VanChartMultiPieDataPoint) childList.get(i);
                // 判断是否有子节点，如果有子节点, 计算子节点的百分比
                calculateChildDataPointPercentValue(point);
                double value = Math.abs(point.getValue());
                if (total != 0) {
                    point.setPercentValue(value / total);
                }
            }
        }
    }

    /**
     * 为每个数据点都创建一个DataLabel对象.
     */
    protected void createDataLabel4EverySeries() {
        // Labels are created bottom-up: each child's descendants get labels before the child, and
        // every descendant gets one before its root.
        int con = this.getSeriesSize();
        Color[] defaultColors = getDefaultColors(con);
        for (int i = 0; i < con; i++) {
            VanChartDataSeries ds = this.getSeries(i);
            //只有第一个点是根节点
            VanChartDataPoint dp = ds.getDataPoint(0);
            //递归加载标签
            if (dp instanceof VanChartMultiPieDataPoint) {
                // Only the first point of a series is the tree root, so the rest of the tree is
                // reached through its child list.
                createDataLabel4ChildDataPoint((VanChartMultiPieDataPoint) dp, ds, defaultColors, i);
            }
            createDataLabel4EveryPoint(dp, ds, defaultColors, i);
        }
    }

    private void createDataLabel4ChildDataPoint(VanChartMultiPieDataPoint root, VanChartDataSeries ds,
                                                Color[] defaultColors, int i) {
        if (!root.isLeafPoint()) {
            for (int j = 0; j < root.getChildDataPointList().size(); j++) {
                VanChartMultiPieDataPoint point = root.getChildDataPointList().get(j);
                createDataLabel4ChildDataPoint(point, ds, defaultColors, i);
                createDataLabel4EveryPoint(point, ds, defaultColors, i);
            }
        }
    }

    /**
     * Builds a ring sector between startAngle and startAngle minus the sector angle, in Arc2D
     * degrees, which run counter-clockwise from three o'clock.
     */
    private Shape getDataPointShape(VanChartMultiPieDataPoint dataPoint, Point2D centerPoint, double startAngle) {
        double innerRadius = getInnerRadius(dataPoint);
        double outerRadius = getOuterRadius(dataPoint);

        //由外弧和内弧构造环形扇区
        GeneralPath innerGp = new GeneralPath();

        double angle = getPercent(dataPoint) * getWholeAngle();// angle 是扇形的角度（AngleExtent）

        // The outer arc runs counter-clockwise from the sector's end to startAngle, and the inner
        // arc runs back clockwise, so the outline forms one closed loop.
        Arc2D out = new Arc2D.Double(centerPoint.getX() - outerRadius, centerPoint.getY() - outerRadius,
                outerRadius * 2, outerRadius * 2, startAngle - angle, angle, Arc2D.OPEN);

        Arc2D in = new Arc2D.Double(centerPoint.getX() - innerRadius, centerPoint.getY() - innerRadius,
                innerRadius * 2, innerRadius * 2, startAngle, -angle, Arc2D.OPEN);


        innerGp.moveTo((float) out.getStartPoint().getX(), (float) out.getStartPoint().getY());
        innerGp.append(out, true);
        // A sector of 360 degrees or more is a full ring; moveTo skips the radial seam, and the
        // opposite arc directions leave the inner circle as a hole under the path's non-zero
        // winding rule.
        if (Math.floor(Math.abs(angle / 360)) >= 1) {
            innerGp.moveTo((float) in.getStartPoint().getX(), (float) in.getStartPoint().getY());
        } else {
            innerGp.lineTo((float) in.getStartPoint().getX(), (float) in.getStartPoint().getY());
        }
        innerGp.append(in, true);
        innerGp.closePath();

        return innerGp;
    }

    /**
     * Multiplies percents up to the root; a root at 0.5 with a child at 0.4 gives 0.2, which is 72
     * degrees of a 360-degree whole angle.
     */
    private double getPercent(VanChartMultiPieDataPoint node) {
        if (node.isRootPoint()) {
            return node.getPercentValue() * 1.0;
        } else {
            return node.getPercentValue() * getPercent(node.getParent());
        }
    }

    private double getInnerRadius(VanChartMultiPieDataPoint node) {
        // 根节点的内径由内径百分比决定
        if (node.isRootPoint()) {
            // When innerRadiusPercent is 0 the root is a solid pie starting at the centre.
            return radius * getInnerRadiusPercent() / 100;
        }
        // 如果内径设置为分层显示
        if (getInnerRadiusPercent() <= 0D) {
            // In layered mode the root fills out to two thirds of the radius and the last third is
            // split into levelCount-1 rings; with radius 90 and 4 levels, levels 1, 2 and 3 start
            // at 60, 70 and 80.
            return radius * 2 / 3 + radius / 3 / (getLevelCount() - 1) * (node.getLevelIndex() - 1);
        } else {
            // 按内径百分比均分各层
            double oriInner = radius * getInnerRadiusPercent() / 100;
            // The band outside oriInner is split evenly into levelCount rings; with radius 100,
            // 40% and 3 levels, the root spans 40–60, level 1 spans 60–80 and level 2 spans
            // 80–100.
            return oriInner + ((radius - oriInner) / getLevelCount()) * node.getLevelIndex();
        }
    }

    private double getOuterRadius(VanChartMultiPieDataPoint node) {
        //只有一层按照标准饼图模式
        if (getLevelCount() == 1) {
            return radius;
        }
        if (getInnerRadiusPercent() <= 0D) {
            if (node.isRootPoint()) {
                // Matches the two-thirds boundary in getInnerRadius, so the level-1 ring starts
                // exactly where the root ends.
                return radius * 2 / 3;
            }
            //非根层平分剩余的三分之一半径
            double outerDistance = radius / 3 / (getLevelCount() - 1);
            return getInnerRadius(node) + outerDistance;
        } else {
            double oriInner = radius * getInnerRadiusPercent() / 100;
            double outerDistance = (radius - oriInner) / getLevelCount();
            return getInnerRadius(node) + outerDistance;
        }
    }

    /**
     * 处理扇形图元
     */
    private void dealDataPointShapeGlyph(VanChartMultiPieDataPoint ds, double startAngle) {
        // The glyph is stored on the point as its draw implementation and is rebuilt on each
        // layout pass.
        ds.setDrawImpl(calculateShapeGlyph(ds, startAngle));
    }

    private ShapeGlyph calculateShapeGlyph(VanChartMultiPieDataPoint ds, double startAngle) {
        Shape pieArc2D = this.getDataPointShape(ds, getCenterPoint(), startAngle);
        ShapeGlyph shapeGlyph = new ShapeGlyph(pieArc2D);

        // Lets the inherited condition handling adjust the glyph's general info for this specific
        // point.
        changeInfoWithCondition(shapeGlyph.getGeneralInfo(), ds);

        return shapeGlyph;
    }

    private Point2D getCenterPoint() {
        // Uses only width and height, so the centre is relative to the plot bounds' own origin.
        double centerX = this.getBounds().getWidth() * 0.5d;
        double centerY = this.getBounds().getHeight() * 0.5d;
        return new Point2D.Double(centerX, centerY);
    }

    /**
     * 计算每个序列的起始角度
     *
     * @param startAngle 90度减去图形的起始角度
     * @return 新的起始角度
     */
    private double calculateSeriesStartAngle(VanChartMultiPieDataPoint ds, double startAngle) {
        // startAngle arrives as 90 minus the configured start angle, which turns the
        // clockwise-from-top setting into Arc2D's convention; each earlier root's share is then
        // subtracted, so with root shares 0.75 and 0.25, series 1 starts at 90 - 270 = -180.
        double last = startAngle;
        double wholeAngle = this.getWholeAngle();
        int index = ds.getSeriesIndex();
        for (int i = 0; i < index; i++) {
            double percent = getPercent(i, 0);
            last -= (percent * wholeAngle);
        }
        return last;
    }

    /**
     * 计算内部标签的位置，标签中心位于扇形内外半径之间、扇形的中点角度上
     */
    private void dealInsideLabelBounds(VanChartMultiPieDataPoint dp, double startAngle, int i) {
        Rectangle2D bounds = new Rectangle2D.Double();
        Point2D centerPoint = getCenterPoint();
        // The parameter i receives contentSize from dealWithCategoryLabels and is only passed on
        // to getLabelDim.
        double dataLabelHeight = getLabelDim(dp, i).getHeight();
        double dataLabelWidth = getLabelDim(dp, i).getWidth();
        double percent = 0.5d;
        double outerRadius = getOuterRadius(dp);
        double innerRadius = getInnerRadius(dp);
        TextGlyph dataLabel = ((VanChartDataPoint) dp).getDataLabel();
        // The angle can be negative after the remainder, and getHalfAngle adds 720 to bring it
        // back into 0–360.
        double halfAngle = getHalfAngle(startAngle % 360, dp) % 360;
        double ringX = (outerRadius - innerRadius) * Math.cos(Math.PI * halfAngle / 180);
        double ringY = (outerRadius - innerRadius) * Math.sin(Math.PI * halfAngle / 180);
        // The label is centred halfway between the inner and outer radius along the mid angle; y
        // is subtracted because screen y grows downward.
        bounds.setRect(centerPoint.getX() + innerRadius * Math.cos(Math.PI * halfAngle / 180) + ringX * percent - dataLabelWidth / 2,
                centerPoint.getY() - innerRadius * Math.sin(Math.PI * halfAngle / 180) - ringY * percent - dataLabelHeight / 2,
                dataLabelWidth, dataLabelHeight);
        dataLabel.setBounds(bounds);

    }

    /**
     * 获取每个扇形的中点角度
     */
    private double getHalfAngle(double startAngle, VanChartMultiPieDataPoint dp) {
        // The mid angle is start minus half the sweep, normalised; a start of 90 with a 0.25 share
        // of 360 gives (90 - 45 + 720) % 360 = 45.
        return (startAngle - getPercent(dp) * this.getWholeAngle() / 2 + 720) % 360;
    }

    //判断是否为外部标签
    private boolean isOutsideLabel(VanChartMultiPieDataPoint dp) {
        AttrLabel labelCon = (AttrLabel) getConditionCollection().getDataSeriesCondition(AttrLabel.class, dp);
        if (labelCon == null) {
            return false;
        }

        // Position 6 or a guide line makes a label an outside label, but only on leaves, so inner
        // rings always get inside labels.
        return (labelCon.getPosition() == 6 || labelCon.isShowGuidLine()) && dp.isLeafPoint();
    }

    public void layoutDataSeriesGlyph(int contentSize) {
        // Labels must exist before layout, because label sizes feed placement and non-empty label
        // text decides whether a label is positioned.
        createDataPointLabelAfterInstallAxisGlyph();
        deal4EachDataPoint(contentSize);
    }

    private void deal4EachDataPoint(int contentSize) {
        // The radius is recomputed on every pass from the current radiusPercent, so a
        // shrink-and-retry pass sees the smaller value.
        radius = getPieDimension() / 2.0;
        int con = getSeriesSize();

        // Runs before any point is added to the quadrant lists, since dealOutSideLabels may call
        // this method again for a retry pass.
        clearList();
        for (int i = 0; i < con; i++) {
            VanChartMultiPieDataPoint root = (VanChartMultiPieDataPoint) getSeries(i).getDataPoint(0);
            double startAngle = calculateSeriesStartAngle(root, 90d - this.getStartAngle());

            // Roots are binned and laid out here; their descendants are binned inside
            // layoutChildDataPointGlyph with their own start angles.
            initLabelData(root, startAngle);
            layoutDataPointGlyph(root, startAngle, contentSize);
            layoutChildDataPointGlyph(root, startAngle, contentSize);
        }

        sortList(false);
        // Even after a nested retry pass returns, this pass still sorts the lists and resolves
        // overlaps on whatever they now hold.
        if (isExistOuterLabels()) {
            dealOutSideLabels(contentSize);
            sortList(true);
            // Each quadrant is resolved over its own angle range: left-up 90–180, left-down
            // 180–270, right-up 0–90 and right-down 270–360.
            dealLabelBoundsOverLay(leftUp, contentSize, 0, 90d, 180d, true);
            dealLabelBoundsOverLay(leftDown, contentSize, 0, 180d, 270d, false);
            dealLabelBoundsOverLay(rightUp, contentSize, 0, 0d, 90d, false);
            dealLabelBoundsOverLay(rightDown, contentSize, 0, 270d, 360d, true);
        }
    }

    protected void initLabelData(VanChartMultiPieDataPoint dp, double startAngle) {
        this.getSeriesCountWithQuadrant(dp, startAngle);
    }

    private void getSeriesCountWithQuadrant(VanChartMultiPieDataPoint dp, double startAngle) {
        // Null-valued points and inside labels stay out of the quadrant lists.
        if (dp.isValueIsNull()) {
            return;
        }
        if (!isOutsideLabel(dp)) {
            return;
        }
        double halfAngle = getHalfAngle(startAngle, dp) % 360;
        // Rounds to two decimals using Locale.ROOT symbols, so the output always uses '.' and
        // parses back with Double.valueOf under any default locale.
        double trueHalfAngle = Double.valueOf(new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(halfAngle));

        // The bins are [90,180] left-up, (180,270] left-down and (270,360] right-down, with
        // everything else right-up; 90.004 rounds to 90.00 and lands in left-up.
        if (trueHalfAngle >= 90 && trueHalfAngle <= 180) {
            leftUp.add(new PointAndAngle(dp, trueHalfAngle));
        } else if (trueHalfAngle > 180 && trueHalfAngle <= 270) {
            leftDown.add(new PointAndAngle(dp, trueHalfAngle));
        } else if (trueHalfAngle > 270 && trueHalfAngle <= 360) {
            rightDown.add(new PointAndAngle(dp, trueHalfAngle));
        } else {
            rightUp.add(new PointAndAngle(dp, trueHalfAngle));
        }
    }

    /**
     * 饼图的大小，虽然是饼图，其实是外接园的直径
     */
    private double getPieDimension() {
        Rectangle2D bounds = getBounds();

        // Each category gets an equal share of the width; with width 600, 2 categories and height
        // 250, the share is 300, which exceeds the height, so the result is 250/1.2 ≈ 208.3.
        double bounds2RadiusValue = bounds.getWidth() / getCategoryCount();
        if (bounds2RadiusValue > bounds.getHeight()) {
            bounds2RadiusValue = bounds.getHeight() / 1.2;
        } else {
            bounds2RadiusValue = bounds2RadiusValue / 1.2;
        }

        bounds2RadiusValue = deal4BestRad(bounds2RadiusValue);
        return bounds2RadiusValue;
    }

    private double deal4BestRad(double bounds2RadiusValue) {

        // The size shrinks only when some leaf uses label position 6; a guide line alone does not
        // trigger it, unlike in isOutsideLabel.
        if (this.needJustRadius()) {
            bounds2RadiusValue *= radiusPercent;
            if (getCategoryCount() > 1) {//暂且对多个多层环形图系列的显示进行下优化
                // Several categories get a further factor of 0.8 on top of radiusPercent.
                bounds2RadiusValue *= 0.8;
            }
        }
        return bounds2RadiusValue;
    }

    private boolean needJustRadius() {
        boolean result = false;
        for (int i = 0; i < getSeriesSize(); i++) {
            VanChartMultiPieDataPoint dataPoint = (VanChartMultiPieDataPoint) getSeries(i).getDataPoint(0);
            AttrLabel labelCon = (AttrLabel) getConditionCollection().getDataSeriesCondition(AttrLabel.class, dataPoint);

            // Accumulates an OR over every series root and its whole subtree.
            result = result || (labelCon != null && dataPoint.isLeafPoint() && labelCon.getPosition() == 6) || childNeedJustRadius(dataPoint);
        }
        return result;
    }

    private boolean childNeedJustRadius(VanChartMultiPieDataPoint root) {
        boolean result = false;
        if (root.isLeafPoint()) {
            return false;
        } else {
            for (int i = 0; i < root.getChildDataPointList().size(); i++) {
                VanChartMultiPieDataPoint dataPoint = root.getChildDataPointList().get(i);
                AttrLabel labelCon = (AttrLabel) getConditionCollection().getDataSeriesCondition(AttrLabel.class, dataPoint);
                // Recurses into every child, so a position-6 leaf at any depth triggers the
                // shrink.
                result = result || (labelCon != null && dataPoint.isLeafPoint() && labelCon.getPosition() == 6) || childNeedJustRadius(dataPoint);
            }
        }
        return result;
    }


    private void layoutDataPointGlyph(VanChartMultiPieDataPoint dp, double startAngle, int contentSize) {
        this.dealDataPointShapeGlyph(dp, startAngle);
        dealWithCategoryLabels(dp, contentSize, startAngle);

    }

    private void layoutChildDataPointGlyph(VanChartMultiPieDataPoint root, double startAngle, int contentSize) {
        if (!root.isLeafPoint()) {
            // Siblings are laid out consecutively from the parent's start angle, each one starting
            // where the previous sibling's sweep ended.
            double nextAngle = startAngle;
            for (int i = 0; i < root.getChildDataPointList().size(); i++) {
                VanChartMultiPieDataPoint dp = root.getChildDataPointList().get(i);
                initLabelData(dp, nextAngle);
                layoutDataPointGlyph(dp, nextAngle, contentSize);
                layoutChildDataPointGlyph(dp, nextAngle, contentSize);
                nextAngle = calculateNextBrotherDataPointStartAngle(dp, nextAngle);
            }
        }
    }

    private double calculateNextBrotherDataPointStartAngle(VanChartMultiPieDataPoint dp, double startAngle) {
        double wholeAngle = getWholeAngle();
        // A child with a 0.2 overall share of 360 degrees moves the next sibling's start 72
        // degrees clockwise.
        return startAngle - getPercent(dp) * wholeAngle;
    }

    private void dealWithCategoryLabels(VanChartMultiPieDataPoint dp, int contentSize, double startAngle) {
        //如果是内部标签且非空
        if (!isOutsideLabel(dp)) {
            TextGlyph dataLabel = ((VanChartDataPoint) dp).getDataLabel();
            if (dataLabel != null && StringUtils.isNotEmpty(dataLabel.getText())) {
                dealInsideLabelBounds(dp, startAngle, contentSize);
            }
        }
    }

    private void dealOutSideLabels(int contentSize) {
        double biggest = 0.0D;
        // Each quadrant reports how much its labels overflow, and only the largest overflow
        // matters.
        double leftUpOverflow = dealEachArea(leftUp, contentSize, 0);
        double leftDownOverflow = dealEachArea(leftDown, contentSize, 0);
        double rightUpOverflow = dealEachArea(rightUp, contentSize, 0);
        double rightDownOverflow = dealEachArea(rightDown, contentSize, 0);
        biggest = Math.max(biggest, leftUpOverflow);
        biggest = Math.max(biggest, leftDownOverflow);
        biggest = Math.max(biggest, rightUpOverflow);
        biggest = Math.max(biggest, rightDownOverflow);
        if (biggest == 0) {//都不需要
            return;
        }
        // Each retry lowers radiusPercent by 0.05 and reruns the full layout; retries stop once it
        // falls below 0.5, which bounds the recursion.
        radiusPercent -= 0.05;
        if (radiusPercent >= 0.5) {
            deal4EachDataPoint(contentSize);
        }

    }

    protected AttrBackground getAttrBackground(VanChartDataPoint dp) {
        AttrBackground attr = dp.getColor();
        // Color priority runs: the point's own color, then the root's color for non-root points,
        // then the series color, the series default, the point default and finally the palette
        // entry for the series index.
        if (attr == null) {
            Color strategyColor = null;
            if (!((VanChartMultiPieDataPoint) dp).isRootPoint()) {
                VanChartMultiPieDataPoint root = searchRootPoint(((VanChartMultiPieDataPoint) dp));
                AttrBackground rootColor = root.getColor();
                if (rootColor != null) {
                    strategyColor = ((ColorBackground) rootColor.getSeriesBackground()).getColor();
                }
            }
            VanChartDataSeries ds = this.getSeries(dp.getSeriesIndex());
            AttrBackground color = ds.getColor();
            if (strategyColor == null && color != null) {
                strategyColor = ((ColorBackground) color.getSeriesBackground()).getColor();
            }
            if (strategyColor == null) {
                strategyColor = ds.getDefaultColor();
            }
            if (strategyColor == null) {
                strategyColor = dp.getDefaultColor();
            }
            if (strategyColor == null) {
                strategyColor = (Color) ChartBaseUtils.getObject(dp.getSeriesIndex(), this.getDefaultColors());
            }
            // Even colors taken from the root or series are shifted per level, so every descendant
            // differs from its ancestors.
            Color pointDefaultColor = calculateDataPointDefaultBackgroundColor(strategyColor, dp);
            attr = new AttrBackground(ColorBackground.getInstance(pointDefaultColor));
        }
        return attr;
    }

    protected VanChartMultiPieDataPoint searchRootPoint(VanChartMultiPieDataPoint root) {
        // Climbs the parent links until it reaches the point that reports itself as the root.
        if (root.isRootPoint()) {
            return root;
        }
        return searchRootPoint(root.getParent());
    }

    private Color calculateDataPointDefaultBackgroundColor(Color color, VanChartDataPoint dp) {
        //转换为hsb的三个值
        float[] rgb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        //不同的层取不同程度的颜色,isLight决定子层颜色变浅还是变深
        float hue = rgb[0];
        float saturation = rgb[1];
        float bright = rgb[2];
        int v = 0;
        // For a lighter gradient, saturation falls and brightness rises by levelIndex/levelCount
        // of their remaining range; with S 0.8, B 0.6, 4 levels and level 2, the result is S 0.4
        // and B 0.8, while the root at level 0 stays unchanged.
        if (isLight) {
            saturation = saturation - (saturation / getLevelCount()) * (((VanChartMultiPieDataPoint) dp).getLevelIndex());
            bright = bright + ((1 - bright) / getLevelCount()) * (((VanChartMultiPieDataPoint) dp).getLevelIndex());
        } else {
            // For a darker gradient the shift is mirrored: saturation moves toward 1 and
            // brightness moves toward 0.
            saturation = saturation + ((1 - saturation) / getLevelCount()) * (((VanChartMultiPieDataPoint) dp).getLevelIndex());
            bright = bright - (bright / getLevelCount()) * (((VanChartMultiPieDataPoint) dp).getLevelIndex());
        }
        v = Color.HSBtoRGB(hue, saturation, bright);
        return new Color(v);
    }

    @Override
    public String getChartType() {
        return "multiPie";
    }

    /**
     * 将系列添加到json中.
     *
     * @param js           序列json.
     * @param webRepo      网络仓库.
     * @param templateInfo 模板配置.
     * @throws JSONException json异常.
     */
    protected void addNotNullSeriesJSON(JSONObject js, Repository webRepo, ChartWebPara templateInfo)
            throws JSONException {
        // All roots go into a single series object whose data array holds one tree per series,
        // named after the first root's series.
        JSONArray json1 = new JSONArray();
        int con = this.getSeriesSize();
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        for (int i = 0; i < con; i++) {
            DataSeries ds = this.getSeries(i);
            DataPoint dp = ds.getDataPoint(0);
            ja.put(dp.toJSONObject(webRepo));
        }
        jo.put("name", this.getSeries(0).getDataPoint(0).getSeriesName());
        jo.put("type", getChartType());
        jo.put("data", ja);
        jo.put(getDrillKey(), isDrill() && ToJSONUtils.isSupportDynamicChart());
        json1.put(jo);
        js.put("series", json1);
    }


    @Override
    @Focus(id = "preview.com.fr.van.chart.multiPie", text = "preview van chart multiPie", source = Original.EMBED)
    protected void recordWebPreview() {
    }

    //前端数据的key
    protected String getDrillKey() {
        return "drilldown";
    }

    public JSONObject getPlotOptionsJSON(Repository webRepo, boolean isJSDraw, ChartWebPara templateInfo)
            throws JSONException {
        JSONObject plotJSON = super.getPlotOptionsJSON(webRepo, isJSDraw, templateInfo);
        // Tells the front end whether levels should get lighter or darker, matching the isLight
        // setting.
        plotJSON.put("gradual", isLight() ? "lighter" : "darker");
        return plotJSON;
    }

    @Override
    public void dealPlotHotAttr(Repository repo) {

        // Links are created only when the plot has a hot hyperlink, and they go to every point
        // and, through recursion, to all its descendants.
        if (this.getHotHyperLink() != null) {
            int con = this.getSeriesSize();
            for (int i = 0; i < con; i++) {
                DataSeries ds = this.getSeries(i);
                for (int j = 0; j < ds.getDataPointCount(); j++) {
                    DataPoint dp = ds.getDataPoint(j);
                    dp.createDataPointHotHyperLink(this.getHotHyperLink(), repo);
                    dealChildDataPointPlotHotAttr(this, repo, (VanChartMultiPieDataPoint) dp);
                }
            }
        }
    }

    private void dealChildDataPointPlotHotAttr(PlotGlyph mpg, Repository repo, VanChartMultiPieDataPoint root) {
        if (!root.isLeafPoint()) {
            for (int i = 0; i < root.getChildDataPointList().size(); i++) {
                VanChartMultiPieDataPoint dp = root.getChildDataPointList().get(i);
                dp.createDataPointHotHyperLink(mpg.getHotHyperLink(), repo);
                dealChildDataPointPlotHotAttr(mpg, repo, dp);
            }
        }
    }

    @Override
    public boolean isTreeSeries() {
        return true;
    }

    @Override
    public String getSeriesKey(JSONObject itemJSON) throws JSONException {
        // The key is the name followed by the type, and it is an empty string when either field is
        // missing.
        if (itemJSON != null && itemJSON.has("type") && itemJSON.has("name")) {
            return itemJSON.getString("name") + itemJSON.optString("type");
        }
        return "";
    }
}
