/*
 * Lays out an XY scatter plot. For each series it converts every non-null point's X and Y values
 * to pixels through the axis glyphs, attaches a square marker and a label to the point, and
 * records the pixels for trend-line fitting. The same pass builds the connecting path, either
 * straight segments or, when isCurve is set, sub-paths that are turned into curves. Null values
 * are skipped and, when isNullValueBreak is on, start a new path segment. The curve flag is also
 * written to the JSON and plot options.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * XY散点图图示
 */
public class XYScatterPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 64495889773358205L;

    /**
     * Half the side length of the square marker, in pixels.
     */
    private static final double MARKER_SIZE = 5;

    private boolean isCurve = false; // 是否是曲线

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public XYScatterPlotGlyph() {
    }

	/**
     * 布置数据系列对象
     *
     * @param currentLayer 渲染层叠
     */
    public void layoutDataSeriesGlyph(int currentLayer) {
        //遍历每组数据系列对象
        int seriesCount = getSeriesSize();
        // Each series is laid out on its own; labels of all series are arranged together only
        // after the loop.
        for (int i = 0; i < seriesCount; i++) {

            //获取每组数据系列
            DataSeries series = getSeries(i);

            //计算出数据系列的显示的对象的个数
            int len = calculateLineDataCount(series);

            //准备一个保存每个数据对象的显示位置信息的数组
            double[] datax = new double[len];
            // Arrays are sized to the number of non-null points, and the inner loop fills exactly
            // that many, since it uses the same null test.
            double[] datay = new double[len];
            int dataCount = 0;

            //遍历数据点
            GeneralPath curvePath = new GeneralPath();
            // curvePath holds the finished line; subPath collects the points of the current
            // unbroken run when curves are used.
            GeneralPath subPath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            boolean isStartPoint = true;
            for (int j = 0; j < series.getDataPointCount(); j++) {
                //创建当前数据点对象
                DataPoint4XY point = (DataPoint4XY) series.getDataPoint(j);
                //Caution null 不画图.
                if (point.isValueIsNull()) {
                    // A null point draws nothing. With null-break on, the next valid point opens a
                    // new segment instead of joining the previous one.
                    if (isNullValueBreak()) {
                        isStartPoint = true;
                    }
                } else {
                    //获得数据坐标对应的像素坐标
                    float xPixel = (float) getxAxisGlyph().getPoint2D(point.getX()).getX();
                    // Y pixel is taken through getStartY, which adds the y axis bounds offset.
                    float yPixel = (float) getStartY(point);

                    datax[dataCount] = xPixel;
                    datay[dataCount] = yPixel;
                    dataCount++;

                    // Returns the updated start flag, which is false after any valid point.
                    isStartPoint = movePathAndMakeSureIsStartPoint(subPath, curvePath, isStartPoint, xPixel, yPixel);
                    //如果需要显示数据点，就再创建一个Rectangle2D对象来保存像素位置信息
                    //并将Label放入到对应的MultiBar中
                    makeSureGlyph4Draw(point, xPixel, yPixel);
                    //配置每个点上的Label.
                    dealDataPointLabel(point, currentLayer);
                }
            }

            // Finishes the path for the series, passing the last open sub-path too in curve mode.
            if (isCurve) {
               dealCurveLinePath(curvePath, subPath, series);
            } else {
                dealCommonLinePath(curvePath, series);
            }

            // Fits the series trend line using only the recorded non-null pixel coordinates.
            trendLineFitting(datax, datay, series);
        }

        // Label bounds are settled once, after all series have placed their labels.
        dealLabelBoundsInOrder();
    }

    /**
     * Returns 0 when there is no y axis. Otherwise it returns the axis pixel for the value, offset
     * by the axis bounds' top when those bounds are set.
     */
    protected double getStartY(DataPoint point) {
        AxisGlyph axisGlyph = this.getyAxisGlyph();
        if (axisGlyph == null) {
            return 0;
        }

        if (axisGlyph.getBounds() == null) {
            return axisGlyph.getPoint2D(point.getValue()).getY();
        }

        return axisGlyph.getBounds().getY() + axisGlyph.getPoint2D(point.getValue()).getY();
    }

    @Override
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D preferredSize, Rectangle2D bounds, int currentLayer) {
        // Labels use the line chart's positioning rules.
        return getDataPointLabelBoundsWithPosition4Line(preferredSize, bounds, currentLayer);
    }

    /**
     * Counts points whose value is not null; these are the only points that get pixels.
     */
    private int calculateLineDataCount(DataSeries series) {
        int len = 0;
        for (int i = 0; i < series.getDataPointCount(); i++) {
            DataPoint dataPoint = series.getDataPoint(i);
            if (!dataPoint.isValueIsNull()) {
                len++;
            }
        }
        return len;
    }

    /**
     * In curve mode, starting a new segment first passes the previous sub-path and curvePath to
     * ChartUtils.curveTo, then resets subPath and opens the new segment in both paths; later
     * points only extend subPath. In line mode, points are joined straight in curvePath.
     */
    private boolean movePathAndMakeSureIsStartPoint(GeneralPath subPath, GeneralPath curvePath, boolean isStartPoint, float xPixel, float yPixel) {
        if (isCurve) {
            if (isStartPoint) {
                ChartUtils.curveTo(curvePath, subPath);
                subPath.reset();
                subPath.moveTo(xPixel, yPixel);
                curvePath.moveTo(xPixel, yPixel);
                isStartPoint = false;
            } else {
                subPath.lineTo(xPixel, yPixel);
            }
        } else {
            if (isStartPoint) {
                curvePath.moveTo(xPixel, yPixel);
                isStartPoint = false;
            } else {
                curvePath.lineTo(xPixel, yPixel);
            }
        }
        return isStartPoint;
    }

    private void makeSureGlyph4Draw(DataPoint point, float xPixel, float yPixel) {
        // Anonymous MarkerGlyph with the border background disabled, used only for scatter
        // markers.
        MarkerGlyph img = new MarkerGlyph(){
            @Override
            protected boolean isNeedBorderBG() {
                return false;
            }
        };

        // Marker styling follows the conditional styles and the series colours.
        img.dealCondition4Line(this.getConditionCollection(), point, createColors4Series());
        // Square centred on the point. For example, a point at (100, 50) gives a rectangle at (95,
        // 45) that is 10 by 10.
        img.setShape(new Rectangle2D.Double(
                xPixel - MARKER_SIZE, yPixel - MARKER_SIZE,
                MARKER_SIZE * 2, MARKER_SIZE * 2));
        img.getMarker().plotBackground = Marker.SCATTER_PLOT_BACKROUNG;
        point.setDrawImpl(img);
    }

    /**
     * Adds the curve flag to the superclass equality.
     */
    public boolean equals(Object o) {
        return o instanceof XYScatterPlotGlyph
                && super.equals(o)
                && ((XYScatterPlotGlyph)o).isCurve == isCurve;
    }

    /**
     * isCurve is a primitive, so the superclass clone already copies it.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject resultJO = super.toJSONObject(repo);
        // The curve flag appears as "isCurve" here but as "curve" in the plot options below.
        resultJO.put("isCurve", isCurve);
        return resultJO;
    }

    @Override
    protected String getExtraLabelValue() {
        return "${Y}${X}";
    }

    @Override
    protected String getExtraTooltipValue() {
        return "${SERIES}${Y}${X}";
    }

    @Override
    public String getPlotGlyphType() {
        return "XYScatterPlotGlyph";
    }

    @Override
    public String getChartType() {
        return "Scatter";
    }

    @Override
    public String getVanChartType() {
        return "scatter";
    }

    public JSONObject getPlotOptionsJSON(Repository repo, boolean hasChanged, ChartWebPara chartWebPara) throws JSONException {
        JSONObject plotOptionsJSON = super.getPlotOptionsJSON(repo, hasChanged, chartWebPara);
        plotOptionsJSON.put("curve", isCurve);
        return plotOptionsJSON;
    }
}
