/*
 * Lays out a treemap chart inside the plot bounds. A temporary root collects the first data point
 * of each series, and its tree is split recursively into rectangles with a squarified layout that
 * writes x, y, dx and dy into every point. Leaf points then get a rectangle glyph and, if their
 * label fits, label bounds computed from those coordinates. Fill colors fall back from the point
 * itself, to its parent, to its series, and then to defaults. The class also supplies
 * treemap-specific label text, legend icon, label JSON and drill key.
 */
package com.fr.plugin.chart.treemap;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.doubleparse.FpUtils;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;
import com.fr.plugin.chart.multilayer.VanChartMultiPiePlotGlyph;
import com.fr.plugin.chart.treemap.legend.TreeMapMarkerIcon;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 树图数据层绘图类
 */
@EnableMetrics
public class VanChartTreeMapPlotGlyph extends VanChartMultiPiePlotGlyph {

    /**
     * The golden ratio, about 1.618, used by worst() to weight the two aspect terms of a row's
     * score.
     */
    private static final double RATIO = 0.5 * (1 + Math.sqrt(5));
    /**
     * Offset in pixels from a leaf's top-left corner when its label is not centered.
     */
    private static final double DEFAULT_LABEL_GAP = 6;

    @Override
    public String getChartType() {
        return "treeMap";
    }

    @Focus(id = "preview.com.fr.van.chart.treeMap", text = "preview van chart treeMap", source = Original.EMBED)
    @Override
    protected void recordWebPreview() {
        super.recordWebPreview();
    }

    /**
     * 布局各个数据系列图元，包括数据项及其对应的标签
     *
     */
    public void layoutDataSeriesGlyph(int zoomLevel) {
        // Order matters: rectangles must be computed first, because the shape and label steps in
        // deal4EachDataPoint read each point's x, y, dx and dy.
        dealRec4EachDataPoint();
        createDataPointLabelAfterInstallAxisGlyph();
        deal4EachDataPoint(zoomLevel);
    }

    /**
     * 计算获取矩形
     */
    private void dealRec4EachDataPoint() {
        double width = getBounds().getWidth();
        double height = getBounds().getHeight();
        // With an empty or negative plot area, no layout is done and points keep their earlier
        // coordinates.
        if (width <= 0 || height <= 0) {
            return;
        }

        int seriesSize = getSeriesSize();
        // Summed as absolute values, so negative points take space by magnitude; a total of 0
        // makes squarify return at once.
        double total = calculateTotalValue();
        VanChartTreeMapDataPoint root = new VanChartTreeMapDataPoint();
        root.setValue(total);
        for (int i = 0; i < seriesSize; i++) {
            //树图在此不考虑下钻，数据项默认为一个
            root.addDataPointInOder((VanChartMultiPieDataPoint) getSeries(i).getDataPoint(0), true);
        }
        // The root spans the whole plot in local coordinates starting at 0,0.
        root.setX(0);
        root.setY(0);
        root.setDx(width);
        root.setDy(height);
        root.setArea(width * height);
        squarify(root);
    }

    /**
     * Recursive squarified layout. Children are taken from the end of the list and added to a row
     * while the row's worst score does not rise. When a child would raise it, that child is put
     * back, the row is laid out as a strip along the shorter side of the free rectangle, and the
     * rectangle shrinks. Each child is then laid out the same way inside its own new bounds.
     */
    private void squarify(VanChartTreeMapDataPoint root){
        // A zero value gives no usable scale, so the subtree is left unplaced.
        if (root == null || root.getValue() == 0) {
            return;
        }
        List childList = root.getChildDataPointList();
        if (childList != null && childList.size() > 0) {
            Rectangle2D rect = new Rectangle2D.Double(root.getX(), root.getY(), root.getDx(), root.getDy());
            double ratio = Double.MAX_VALUE;
            // Rows are laid along the shorter side of the free rectangle; position() uses this
            // value to pick the strip direction.
            double width = Math.min(rect.getWidth(), rect.getHeight());

            List<VanChartTreeMapDataPoint> nodes = new ArrayList<VanChartTreeMapDataPoint>();
            List<VanChartTreeMapDataPoint> row = new ArrayList<VanChartTreeMapDataPoint>();
            for (int i = 0; i < childList.size(); i++){
                nodes.add((VanChartTreeMapDataPoint) childList.get(i));
            }
            double area = rect.getWidth() * rect.getHeight();
            // Maps values to pixel areas. For example, a 200x100 rect with root value 40 gives
            // scale 500, so a child of value 10 gets area 5000.
            double scale = area / Math.abs(root.getValue());
            scale(nodes, scale);
            int length;

            double score, sumArea = 0d;
            while ((length = nodes.size()) > 0) {
                VanChartTreeMapDataPoint node = nodes.get(length - 1);
                pushElement(row, node);
                sumArea += node.getArea();
                score = worst(row, sumArea, width);
                // The row improved or stayed equal, so the node stays in the row and leaves the
                // queue. Otherwise it stays in the queue and is tried again against a fresh row.
                if (score <= ratio) {
                    popElement(nodes);
                    ratio = score;
                } else {
                    VanChartTreeMapDataPoint p = popElement(row);
                    sumArea -= p.getArea();
                    // sumArea no longer counts the rejected node. position() shrinks rect, so the
                    // side length is recomputed from it.
                    position(row, sumArea, width, rect, false);
                    width = Math.min(rect.getWidth(), rect.getHeight());
                    sumArea = 0d;
                    row = new ArrayList<VanChartTreeMapDataPoint>();
                    ratio = Double.MAX_VALUE;
                }
            }

            // The leftover row is laid out with last set, so it fills whatever remains of the
            // rectangle.
            if (row.size() > 0) {
                position(row, sumArea, width, rect, true);
                sumArea = 0d;
                row = new ArrayList<VanChartTreeMapDataPoint>();
            }

            // Recursion runs only after all siblings are positioned, because each child's own
            // bounds come from position().
            for (int i = 0; i < childList.size(); i++){
                squarify((VanChartTreeMapDataPoint) childList.get(i));
            }
        }
    }

    private <T> T popElement(List<T> list) {
        T t = list.get(list.size() - 1);
        list.remove(list.size() - 1);
        return t;
    }

    private <T> void pushElement(List<T> list, T t) {
        list.add(t);
    }

    /**
     * Returns max(w²·rmax·φ / s², s² / (w²·rmin·φ)), where s is the row area and w the side
     * length; zero areas are ignored. For w=100 and a single area of 5000, the terms are 3.236 and
     * 0.309, so the score is 3.236. An empty sum scores Double.MAX_VALUE.
     */
    private double worst(List<VanChartTreeMapDataPoint> list, double sum, double width) {
        double rmax = 0, rmin = Double.MAX_VALUE, area;
        for (int i = -1, n = list.size(); ++i < n; ) {
            if ((area = list.get(i).getArea()) <= 0) {
                continue;
            }
            if (area < rmin) {
                rmin = area;
            }
            if (area > rmax) {
                rmax = area;
            }
        }

        sum *= sum;
        width *= width;

        return sum > 0d ? Math.max(
                (width * rmax * RATIO) / sum,
                sum / (width * rmin * RATIO)) : Double.MAX_VALUE;
    }

    /**
     * Lays a row as a strip whose thickness is rowArea/width, rounded, and gives each item a
     * length of area/thickness, rounded. Example: in a 200x100 rect with width 100 and rowArea
     * 5000, the thickness is 50; width differs from rect width, so the strip is a vertical column
     * at the left, and rect becomes 150 wide starting 50 to the right.
     */
    private void position(List<VanChartTreeMapDataPoint> list, double rowArea, double width, Rectangle2D rect, boolean last) {
        double x = rect.getX(), y = rect.getY(), i = -1,
                l = list.size();
        VanChartTreeMapDataPoint p = new VanChartTreeMapDataPoint();
        boolean flag = width > 0 ? true : false;
        double height = flag ? Math.round(rowArea / width) : 0d;
        // The side equals the rect width, so the rect is no wider than it is tall and the strip
        // runs across the top. A square also takes this branch.
        if (width == rect.getWidth()) {
            // Clamping the last row, or an oversized strip, to the remaining height makes the
            // final row fill the rect exactly.
            if (last || height > rect.getHeight()) {
                height = height > 0 ? rect.getHeight() : 0d;
            }
            while (++i < l) {
                p = list.get((int) i);
                p.setX(x);
                p.setY(y);
                p.setDy(height);
                p.setDx(height > 0 ? Math.round(p.getArea() / height) : 0d);
                x += p.getDx();
            }
            // The last item absorbs the rounding drift, so the strip ends exactly at the rect's
            // right edge.
            p.setDx(p.getDx() + rect.getX() + rect.getWidth() - x);
            // The used strip is cut off the top of the free rectangle.
            rect.setRect(rect.getX(), rect.getY() + height, rect.getWidth(), rect.getHeight() - height);
        } else {
            if (last || height > rect.getWidth()) {
                height = height > 0 ? rect.getWidth() : 0d;
            }
            while (++i < l) {
                p = list.get((int) i);
                p.setX(x);
                p.setY(y);
                p.setDx(height);
                p.setDy(height > 0 ? Math.round(p.getArea() / height) : 0d);
                y += p.getDy();
            }
            // The last item absorbs the rounding drift, so the column ends exactly at the rect's
            // bottom edge.
            p.setDy(p.getDy() + rect.getY() + rect.getHeight() - y);
            rect.setRect(rect.getX() + height, rect.getY(), rect.getWidth() - height, rect.getHeight());
        }
    }

    private double calculateTotalValue(){
        double total = 0;
        for (int i = 0; i < getSeriesSize(); i++){
            total += Math.abs(getSeries(i).getDataPoint(0).getValue());
        }
        return total;
    }

    /**
     * Writes each node's pixel area from its value's magnitude. A negative scale, NaN or
     * non-positive result becomes 0, and worst() skips such nodes.
     */
    private void scale(List<VanChartTreeMapDataPoint> list, double scale){
        for(int i = 0; i < list.size(); i++){
            VanChartTreeMapDataPoint dataPoint = list.get(i);
            double area = Math.abs(dataPoint.getValue()) * (scale < 0 ? 0 : scale);
            if (FpUtils.isNaN(area) || area <=0){
                area = 0;
            }
            dataPoint.setArea(area);
        }
    }

    /**
     * Only the first data point of each series is a top-level node; its subtree is handled
     * recursively.
     */
    private void deal4EachDataPoint(int zoomLevel){
        int seriesSize = getSeriesSize();
        for (int i = 0; i < seriesSize; i++){
            VanChartTreeMapDataPoint dataPoint = (VanChartTreeMapDataPoint)getSeries(i).getDataPoint(0);
            layoutDataPointGlyph(dataPoint, zoomLevel);
            layoutChildDataPointGlyph(dataPoint, zoomLevel);
        }
    }

    /**
     * 布局数据项的图元及标签
     */
    private void layoutDataPointGlyph(VanChartTreeMapDataPoint root, int zoomLevel){
        dealDataPointShapeGlyph(root);
        dealWithCategoryLabels(root, zoomLevel);
    }

    private void dealWithCategoryLabels(VanChartTreeMapDataPoint root, int zoomLevel) {
        //只有最后一级才显示标签
        if (root.isLeafPoint()) {
            TextGlyph textGlyph = root.getDataLabel();
            if (textGlyph != null && StringUtils.isNotEmpty(textGlyph.getText())) {
                //计算label的bounds
                dealLabelBounds(root, zoomLevel);
            }
        }
    }

    /**
     * Centers the label, or offsets it by the gap from the top-left. For example, a 100x40 leaf at
     * (0,0) with a 30x12 label centered gives the label bounds (35,14,30,12). If the label does
     * not fit, its bounds are left unchanged.
     */
    private void dealLabelBounds(VanChartTreeMapDataPoint root, int zoomLevel) {
        Rectangle2D rectangle2D = new Rectangle2D.Double();
        double height = getLabelDim(root, zoomLevel).getHeight();
        double width = getLabelDim(root, zoomLevel).getWidth();
        TextGlyph textGlyph = root.getDataLabel();
        double x= isCenter(root) ? (root.getDx() - width) / 2 : DEFAULT_LABEL_GAP;
        double y = isCenter(root) ? (root.getDy() - height) / 2 : DEFAULT_LABEL_GAP;
        rectangle2D.setRect(root.getX() + x, root.getY() + y, width, height);
        if (!isContained(root, rectangle2D)){
            return;
        }
        textGlyph.setBounds(rectangle2D);
    }

    /**
     * The inequalities are strict, so a label touching an edge counts as not contained.
     */
    private boolean isContained(VanChartTreeMapDataPoint root, Rectangle2D rectangle2D){
        return root.getX() < rectangle2D.getX()
                && root.getY() < rectangle2D.getY()
                && root.getX() + root.getDx() > rectangle2D.getX() + rectangle2D.getWidth()
                && root.getY() + root.getDy() > rectangle2D.getY() + rectangle2D.getHeight();
    }

    private void layoutChildDataPointGlyph(VanChartTreeMapDataPoint root, int zoomLevel){
        if (root.isLeafPoint()){
            return;
        }
        for (int i = 0; i < root.getChildDataPointList().size(); i++){
            VanChartTreeMapDataPoint dataPoint = (VanChartTreeMapDataPoint)root.getChildDataPointList().get(i);
            layoutDataPointGlyph(dataPoint, zoomLevel);
            layoutChildDataPointGlyph(dataPoint, zoomLevel);
        }
    }

    /**
     * Also stores the result on the point via setCenterLabel as a side effect.
     */
    private boolean isCenter(VanChartTreeMapDataPoint root){
        AttrLabel attrLabel = root.getLabel();
        if(attrLabel == null){
            // Falls back to the condition collection when the point has no label attribute of its
            // own.
            attrLabel = (AttrLabel)getConditionCollection().getDataSeriesCondition(AttrLabel.class, root);
        }
        if (attrLabel == null){
            return false;
        }
        // 6 为居中位置
        root.setCenterLabel(attrLabel.getPosition() == 6);
        return attrLabel.getPosition()
                == 6;
    }

    /**
     * 计算矩形图元
     * @param root
     */
    private void dealDataPointShapeGlyph(VanChartTreeMapDataPoint root) {
        //矩形
        ShapeGlyph shapeGlyph = calculateShapeGlyph(root);
        // Non-leaf points get a null glyph, so only leaves draw rectangles.
        root.setDrawImpl(shapeGlyph);
    }

    /**
     * 获取矩形图元
     *
     * @param root 数据项
     * @return 数据项对应图元
     */
    private ShapeGlyph calculateShapeGlyph(VanChartTreeMapDataPoint root) {
        if (!root.isLeafPoint()){
            return null;
        }
        Rectangle2D rectangle2D = new Rectangle2D.Double(root.getX(),
                root.getY(), root.getDx(), root.getDy());
        ShapeGlyph shapeGlyph = new ShapeGlyph(rectangle2D);
        //背景(颜色、大小、图片)
        changeInfoWithCondition(shapeGlyph.getGeneralInfo(), root);
        return shapeGlyph;
    }

    /**
     * Picks the fill in this order: the point's own color, the parent's series-background color,
     * the series color, the series default color, the point default color, and finally the palette
     * entry for the series index. The casts assume that any background found is a ColorBackground.
     */
    protected AttrBackground getAttrBackground(VanChartDataPoint dataPoint) {
        //优先取数据项自身的颜色
        AttrBackground background = dataPoint.getColor();
        if (background == null) {
            Color parentColor = null;

            if (!((VanChartMultiPieDataPoint) dataPoint).isRootPoint()) {
                VanChartMultiPieDataPoint parent = ((VanChartMultiPieDataPoint) dataPoint).getParent();
                AttrBackground parentBackground = parent.getColor();
                if (parentBackground != null) {
                    parentColor = ((ColorBackground) parentBackground.getSeriesBackground()).getColor();
                }

            }
            VanChartDataSeries vanChartDataSeries = getSeries(dataPoint.getSeriesIndex());
            AttrBackground seriesBack = vanChartDataSeries.getColor();
            Color color = parentColor;
            if (parentColor == null && seriesBack != null) {
                color = ((ColorBackground) seriesBack.getSeriesBackground()).getColor();
            }
            if (color == null) {
                color = vanChartDataSeries.getDefaultColor();
            }
            if (color == null) {
                color = dataPoint.getDefaultColor();
            }
            if (color == null) {
                color = (Color) ChartBaseUtils.getObject(dataPoint.getSeriesIndex(), getDefaultColors());
            }
            background = new AttrBackground(ColorBackground.getInstance(color));
        }
        return background;
    }

    @Override
    protected String getLabelText(AttrLabel attrLabel, VanChartDataPoint dataPoint){
        // 标签显示内容
        return VanChartAttrHelper.getTreeMapLabelText(attrLabel.getContent(), dataPoint);
    }

    @Override
    public LineMarkerIcon getLegendMarkerIcon(VanChartDataSeries series, Color[] colors) {
        TreeMapMarkerIcon icon = new TreeMapMarkerIcon();
        dealMarkerIconCondition(icon, series, colors);
        return icon;
    }

    /**
     * 树图标签独有属性组装
     *
     * @param dataLabelJSON json对象
     * @param attrLabel     标签属性
     */
    @Override
    protected void addLabelJSON(JSONObject dataLabelJSON, AttrLabel attrLabel, Repository data) throws JSONException{
        // Treemap label options are stored under the key "dataLabels".
        dataLabelJSON.put("dataLabels", attrLabel.toTreeMapPositionLabelJSONObject(data));
    }

    protected String getDrillKey(){
        // The drill action for this chart is named "zoom".
        return "zoom";
    }

    @Override
    public boolean isTreeSeries(){
        return true;
    }
}
