package com.fr.plugin.chart.pie;

import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.chart.chartglyph.GeneralInfo;

import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;
import com.fr.plugin.chart.treemap.VanChartTreeMapDataPoint;
import com.fr.plugin.chart.treemap.legend.TreeMapMarkerIcon;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.geom.Rectangle2D;

public abstract class VanChartPiePlotGlyph extends VanChartPlotGlyph {

    /**
     * @return the angle the slices of the pie fill: the whole circle
     */
    public double getWholeAngle() {
        return 360;
    }

    protected double radius;

    private static final double LABEL_GAP = 10;

    /**
     * @return the radius of the hole in the middle, in percent of the radius: a pie of this tree
     * has none
     */
    public double getInnerRadiusPercent() {
        return 0;
    }

    /**
     * @return the size of the slice's label (empty when it has none)
     */
    public Rectangle2D getLabelDim(VanChartMultiPieDataPoint dataPoint, int resolution) {
        if (dataPoint.getDataLabel() == null) {
            // A slice without a label has a zero-size rectangle, so it adds no height in
            // dealEachArea.
            return new Rectangle2D.Double();
        }
        java.awt.geom.Dimension2D size = dataPoint.getDataLabel().preferredDimension(resolution);
        // The rectangle sits at 0,0 because only its size is used; dealLabelBoundsOverLay places
        // it.
        return new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
    }

    /**
     * Makes the labels of the slices.
     */
    public void createDataPointLabelAfterInstallAxisGlyph() {
        createDataLabel4EverySeries();
    }

    /**
     * Empties the lists of outside labels of the four quarters.
     */
    public void clearList() {
        leftUp.clear();
        leftDown.clear();
        rightUp.clear();
        rightDown.clear();
    }

    /**
     * Orders the outside labels of each quarter by the angle of their slices, from the top of
     * the pie down (descending when reversed).
     */
    public void sortList(boolean reverse) {
        java.util.Comparator<com.fr.plugin.chart.multilayer.PointAndAngle> byAngle = new java.util.Comparator<com.fr.plugin.chart.multilayer.PointAndAngle>() {
            public int compare(com.fr.plugin.chart.multilayer.PointAndAngle a, com.fr.plugin.chart.multilayer.PointAndAngle b) {
                // Angles are sorted ascending; Double.compare puts NaN last.
                return Double.compare(a.getAngle(), b.getAngle());
            }
        };
        if (reverse) {
            byAngle = java.util.Collections.reverseOrder(byAngle);
        }
        // Each quarter is sorted on its own. Collections.sort is stable, so labels with equal
        // angles keep their order.
        java.util.Collections.sort(leftUp, byAngle);
        java.util.Collections.sort(leftDown, byAngle);
        java.util.Collections.sort(rightUp, byAngle);
        java.util.Collections.sort(rightDown, byAngle);
    }

    /**
     * @return whether any slice has an outside label
     */
    public boolean isExistOuterLabels() {
        return !leftUp.isEmpty() || !leftDown.isEmpty() || !rightUp.isEmpty() || !rightDown.isEmpty();
    }

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> leftUp = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> leftDown = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> rightUp = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> rightDown = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected double radiusPercent = 1;

    /**
     * @return the key of a series of the JSON, by which a refresh finds it again: its name
     */
    public String getSeriesKey(JSONObject series) throws JSONException {
        // A null series gives "" as its key.
        return series == null ? "" : series.optString("name");
    }

    public Color[] getDefaultColors() {
        return com.fr.chart.base.ChartConstants.CHART_COLOR_ARRAY;
    }

    /**
     * Gives the legend icon of the series its colour, from the series' colour, else the colour of
     * its place.
     */
    public void dealMarkerIconCondition(TreeMapMarkerIcon icon, VanChartDataSeries series, Color[] colors) {
        LineMarkerIcon colored = getLegendMarkerIcon(series, colors);
        // Only the background and the alpha are taken from the computed icon.
        icon.setBackground(colored.getBackground());
        icon.setAlpha(colored.getAlpha());
    }

    /**
     * Gives the shape of the slice the colour, border and opacity its conditions give it.
     */
    public void changeInfoWithCondition(GeneralInfo info, VanChartMultiPieDataPoint dataPoint) {
        // The default colour is set before the condition colour, border and alpha are applied to
        // the info.
        if (dataPoint.getDefaultColor() != null) {
            info.setBackground(com.fr.base.background.ColorBackground.getInstance(dataPoint.getDefaultColor()));
        }
        info.changeStyleAttrBackground(dataPoint.getColor());
        info.changeStyleAttrBorder(dataPoint.getBorder());
        info.changeStyleAttrAlpha(dataPoint.getAlpha());
    }

    /**
     * Places the outside labels of a quarter beside the pie, each at the angle of its slice, in
     * the order of the list; a label that would overlap the one before moves on (down when
     * downward, else up).
     */
    public void dealLabelBoundsOverLay(java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> labels, int resolution, int from, double startAngle, double endAngle, boolean downward) {
        // Without bounds there is nothing to place against, so no label is moved.
        if (getBounds() == null) {
            return;
        }
        // The centre is taken relative to the bounds' own origin (half the width and half the
        // height), not from the bounds' x and y.
        double centerX = getBounds().getWidth() / 2;
        double centerY = getBounds().getHeight() / 2;
        Rectangle2D last = null;
        // A negative from counts as 0. Labels before from keep their bounds.
        for (int i = Math.max(from, 0); i < labels.size(); i++) {
            VanChartMultiPieDataPoint point = labels.get(i).getDataPoint();
            if (point.getDataLabel() == null) {
                continue;
            }
            Rectangle2D dim = getLabelDim(point, resolution);
            // With bounds of 400x300, a radius of 100 and an angle of 180, x is 200 - 110 = 90
            // before the width shift, and y is 150 minus half the label height.
            double angle = Math.toRadians(labels.get(i).getAngle());
            double x = centerX + (radius + LABEL_GAP) * Math.cos(angle);
            double y = centerY - (radius + LABEL_GAP) * Math.sin(angle) - dim.getHeight() / 2;
            // On the left half, a label ends at the anchor so that it extends away from the pie.
            if (Math.cos(angle) < 0) {
                x -= dim.getWidth();
            }
            if (last != null) {
                // Going down, a label starts no higher than the bottom of the one before it; going
                // up, it ends no lower than the top of the one before. Skipped slices do not
                // update last.
                y = downward ? Math.max(y, last.getMaxY()) : Math.min(y, last.getY() - dim.getHeight());
            }
            last = new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
            point.getDataLabel().setBounds(last);
        }
    }

    /**
     * @return how much the outside labels of a quarter overflow the room beside the pie (0:
     * they fit): the height of the labels beyond the pie's height
     */
    public double dealEachArea(java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> labels, int resolution, int from) {
        // All labels of the list are counted. For example, three labels 40 high with a radius of
        // 100 overflow by 20.
        double height = 0;
        for (com.fr.plugin.chart.multilayer.PointAndAngle label : labels) {
            height += getLabelDim(label.getDataPoint(), resolution).getHeight();
        }
        return Math.max(0, height - radius);
    }

    private double startAngle = 0;

    public double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Pies have no axes.
     */
    @Override
    public void layoutAxisGlyph(int resolution) {
    }
}
