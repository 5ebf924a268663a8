/*
 * Holds one chart series: its index, name, ordered data points, trend-line glyphs, and an optional
 * series-wide glyph and style. Drawing runs in separate passes. draw paints the series glyph and
 * then each point, while drawLabel and drawTrendLine paint labels and trend lines, and getShape
 * merges the series and point shapes into one path. As a Result it answers condition lookups with
 * its 1-based index or its name, so conditions can target a series. It serializes in two forms:
 * toJSONObject dumps its own fields and points, while toVanJSONObject builds a front-end config
 * from the ConditionCollection attributes that match this series plus each point's own JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAreaSeries;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBarSeries;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineSeries;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据系列.
 */
public class DataSeries<T extends DataPoint> extends SpecialGlyph implements Result {
    
    private static final long serialVersionUID = 6421947917220147755L;
    /**
     * Painted before the points in draw, appended first in getShape and compared in equals; when
     * null it is skipped.
     */
    protected Glyph drawImpl;
    /**
     * Only drawChartStyle paints this, and null paints nothing; it plays no part in equals or
     * JSON.
     */
    protected ChartStyle dataSeriesStyle;

    /**
     * Zero-based here, but condition lookups see it plus one, so index 0 answers 1.
     */
    private int seriesIndex;
    private String seriesName;
    /**
     * Kept in insertion order; getPoints hands out this same list, so callers that change it
     * change the series.
     */
    private List<T> points = new ArrayList<T>();// 数据点集合
    // 趋势线集合
    private List trendLineGlyphList = new ArrayList();
    private boolean isCompositeSeries = false;
    /**
     * Included in equals and written to toJSONObject.
     */
    private boolean seriesDragEnable = false;

    /**
     * Leaves the index at 0 and the name null.
     */
    public DataSeries() {

    }

    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    // 获取序列号
    public int getSeriesIndex() {
        return this.seriesIndex;
    }

    // 设置序列名
    public void setSeriesName(String name) {
        this.seriesName = name;
    }

    /**
     * 获得序列名称.
     *
     * @return 序列名称
     */
    public String getSeriesName() {
        return this.seriesName;
    }

    /**
     * 增加趋势线图形信息.
     */
    public void addTrendLineGlyph(TrendLineGlyph glyph) {
        trendLineGlyphList.add(glyph);
    }

    /**
     * 返回趋势线个数.
     */
    public int getTrendLineGlyphSize() {
        return trendLineGlyphList == null ? 0 : trendLineGlyphList.size();
    }

    /**
     * 返回指定索引的趋势线Glyph.
     */
    public TrendLineGlyph getTrendLineGlyph(int i) {
        // An out-of-range index gives null rather than an exception; drawTrendLine loops only over
        // valid indices.
        if (i < 0 || i > getTrendLineGlyphSize() - 1) {
            return null;
        } else {
            return (TrendLineGlyph) trendLineGlyphList.get(i);
        }
    }

    /**
     * 删除趋势线.
     */
    public void clearTrendLineGlyph() {
        trendLineGlyphList.clear();
    }

    /**
     * 设置序列画出接口.
     *
     * @param impl 画出接口
     */
    public void setDrawImpl(Glyph impl) {
        this.drawImpl = impl;
    }

    /**
     * 增加一数据点.
     *
     * @param p 数据点
     */
    public void addDataPoint(T p) {
        points.add(p);
    }

    /**
     * 删除指定数据点.
     *
     * @param p 数据点
     */
    public void removeDataPoint(T p) {
        // Removes the first point equal to p by its equals, if any; nothing happens when none
        // matches.
        points.remove(p);
    }

    /**
     * 返回数据点个数.
     *
     * @return 数据点个数
     */
    public int getDataPointCount() {
        return points == null ? 0 : points.size();
    }

    /**
     * 返回指定索引的数据点.
     *
     * @param i 数据点索引
     * @return 数据点
     */
    public DataPoint getDataPoint(int i) {
        // An out-of-range index yields a fresh empty DataPoint that is not added to the list, so
        // callers get a non-null point and never an exception.
        if (i < 0 || i > getDataPointCount() - 1) {
            return new DataPoint();
        } else {
            return points.get(i);
        }
    }

    /**
     * 返回序列上所有的数据点.
     *
     * @return 数据点集合
     */
    public List<T> getPoints() {
        return points;
    }

    /**
     * 设置判断序列是否为组合图类所有.
     *
     * @param isCompositeSeries 是否为组合图类所有
     */
    public void setCompositeSeries(boolean isCompositeSeries) {
        this.isCompositeSeries = isCompositeSeries;
    }

    /**
     * 判断序列是否为组合图类所有.
     *
     * @return 是否为组合图类所有
     */
    public boolean isCompositeSeries() {
        return isCompositeSeries;
    }

    /**
     * 对序列画出其中点集合中的所有图形.
     *
     * @param g      画笔
     * @param graphs 统计分析个数
     */
    public void draw(Graphics g, int graphs) {
        // The series glyph goes first so that the points paint over it.
        if (drawImpl != null) {
            drawImpl.draw(g, graphs);
        }
        for (int i = 0, size = getDataPointCount(); i < size; i++) {
            DataPoint point = getDataPoint(i);
            point.draw(g, graphs);
        }
    }

    /**
     * 画序列样式.
     *
     * @param gx Graphics2D
     */
    public void drawChartStyle(Graphics gx) {
        if (dataSeriesStyle != null) {
            dataSeriesStyle.paintStyle(gx);
        }
    }

    /**
     * 设置序列样式.
     *
     * @param dataSeriesStyle 序列样式
     */
    public void setDataSeriesStyle(ChartStyle dataSeriesStyle) {
        this.dataSeriesStyle = dataSeriesStyle;
    }

    /**
     * 获得序列样式.
     *
     * @return 序列样式
     */
    public ChartStyle getDataSeriesStyle() {
        return this.dataSeriesStyle;
    }

    /**
     * 对序列画出其中点集合中的所有标签.
     *
     * @param g      画笔
     * @param graphs 统计分析个数
     */
    public void drawLabel(Graphics g, int graphs) {
        for (int i = 0, size = getDataPointCount(); i < size; i++) {
            DataPoint point = getDataPoint(i);
            point.drawLabel(g, graphs);
        }
    }

    /**
     * 画序列上的趋势线.
     *
     * @param g      画笔
     * @param graphs 统计分析个数
     */
    public void drawTrendLine(Graphics g, int graphs) {
        for (int i = 0, size = getTrendLineGlyphSize(); i < size; i++) {
            TrendLineGlyph glyph = getTrendLineGlyph(i);
            glyph.draw(g, graphs);
        }
    }

    /**
     * 返回序列所有点与此序列画笔的总和.
     *
     * @return 序列形状
     */
    public Shape getShape() {
        // Each piece is appended with connect false so it stays a separate subpath; with no glyph
        // and no points the path is empty.
        GeneralPath gp = new GeneralPath();
        if (drawImpl != null) {
            gp.append(drawImpl.getShape(), false);
        }
        // 加上数据点的
        for (int i = 0, size = getDataPointCount(); i < size; i++) {
            DataPoint point = getDataPoint(i);
            Shape shape = point.getShape();
            if (shape != null) {
                gp.append(shape, false);
            }
        }
        return gp;
    }

    /**
     * 针对横向甘特图，计算通过序列判断是否是无数据
     *
     * @param guessSmaller 要判断的数据类型
     * @return 是否没值
     */
    public boolean isSeriesNullType4Gantt(int guessSmaller) {
        // Returns true when no point has a usable value for the chosen field. Codes 0 and 1 both
        // need planStart and planEnd non-negative, 2 checks realStart, 3 realEnd, 4 progress, and
        // any other code keeps true. The loop stops at the first usable point; for example, with
        // code 2 and realStart values -1 then 5, the first point keeps true, the second gives
        // false and the result is false. An empty series gives true, and every point is cast to
        // DataPoint4Gantt.
        boolean value = true;
        for (int i = 0; i < getDataPointCount(); i++) {
            DataPoint4Gantt dp = (DataPoint4Gantt) getDataPoint(i);
            if (guessSmaller == 0) {
                value = !(dp.getPlanStart() >= 0 && dp.getPlanEnd() >= 0);
            } else if (guessSmaller == 1) {
                value = !(dp.getPlanEnd() >= 0 && dp.getPlanStart() >= 0);
            } else if (guessSmaller == 2) {
                value = !(dp.getRealStart() >= 0);
            } else if (guessSmaller == 3) {
                value = !(dp.getRealEnd() >= 0);
            } else if (guessSmaller == 4) {
                value = !(dp.getProgress() >= 0);
            }
            if (!value) {
                break;
            }
        }
        return value;
    }

    /**
     * 当前值是否满足条件
     *
     * @param condition 条件
     * @return 满足条件返回true，否则返回false
     */
    public boolean evalWithCondition(Condition condition, Calculator calculator) {
        // A null condition counts as not met instead of being evaluated.
        if(condition == null){
            return false;
        }else{
            return condition.eval(this, calculator);
        }
    }


    /**
     * 获取条件结果
     *
     * @param condition 条件
     * @return 结果
     */
    public Object toResult(CommonCondition condition) {
        // A recognised key type answers from this series: seriesIndex 2 gives 3 for SERIES_INDEX,
        // and both SERIES_NAME and OLD_PROJECT_ID give the name. Other recognised types give null,
        // and only unrecognised names fall back to toOldResult.
        ConditionKeyType type = ConditionKeyType.find(condition.getColumnName());

        if (type != null){
            switch (type) {
                case SERIES_INDEX:
                    return seriesIndex + 1;
                case SERIES_NAME:
                    return seriesName;
                // 项目ID
                case OLD_PROJECT_ID:
                    return seriesName;
                default:
                    return null;
            }
        }

        return toOldResult(condition);
    }

    /**
     * 兼容旧版图表条件
     *
     * @param condition 条件
     * @return 结果
     * */
    @Deprecated
    public Object toOldResult(CommonCondition condition) {
        String name = condition.getColumnName();
        // Each key matches either its single constant or any name in its alias array; the
        // project-id key also answers with the series name, and unmatched names give null.
        if (ComparatorUtils.equals(name, ChartConstants.SERIES_INDEX) ||
                ArrayUtils.contains(ChartConstants.getSeriesIndexKeys(), name)) {
            return new Integer(seriesIndex + 1);
        } else if (ComparatorUtils.equals(name, ChartConstants.SERIES_NAME) ||
                ArrayUtils.contains(ChartConstants.getSeriesNameKeys(), name)) {
            return seriesName;
        } else if (ComparatorUtils.equals(name, ChartConstants.PROJECT_ID) ||
                ArrayUtils.contains(ChartConstants.getProjectIdKeys(), name)) {
            return seriesName;
        } else {
            return null;
        }
    }

    /**
     * 判断两个序列是否相等.
     *
     * @param obj 序列
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Compares index, drag flag, name, the point lists (so order matters) and the series
        // glyph; the composite flag, style and trend lines are ignored.
        return obj instanceof DataSeries
                && ((DataSeries) obj).getSeriesIndex() == seriesIndex
                && ((DataSeries) obj).isSeriesDragEnable() == seriesDragEnable
                && ComparatorUtils.equals(((DataSeries) obj).getSeriesName(), seriesName)
                && ComparatorUtils.equals(((DataSeries) obj).points, points)
                && ComparatorUtils.equals(((DataSeries) obj).drawImpl, drawImpl);
    }

    protected String getType() {
        return "DataSeries";
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    @Override
    public JSONObject toJSONObject(Repository data) throws JSONException {
        JSONObject jo = super.toJSONObject(data);
        jo.put("type", getType());
        // Both keys are left out for a series with no points, and dataPointType is taken from the
        // first point alone.
        if (points != null && points.size() > 0) {
            List array = new ArrayList();
            for (int i = 0; i < points.size(); i++) {
                DataPoint p = getDataPoint(i);
                array.add(p.toJSONObject(data));
            }
            jo.put("dataPointType", getDataPoint(0).getType());
            jo.put("dataPoints", array);
        }
        jo.put("seriesIndex", seriesIndex);
        jo.put("seriesName", seriesName);
        jo.put("seriesDragEnable", seriesDragEnable);
        jo.put("isCompositeSeries", isCompositeSeries);
        return jo;
    }

    /**
     * Looks the attribute up through getExitedDataSeriesCondition rather than
     * getCustomDataSeriesCondition, then merges its keys straight into jo; a null lookup writes
     * nothing.
     */
    protected void putSeriesConditionAttrWidthDefault(
            ConditionCollection cc, Class source, JSONObject jo, Repository data) throws JSONException {
        DataSeriesCondition attr = cc.getExitedDataSeriesCondition(source, this);
        if (attr != null) {
            attr.putVanJSONConfig(jo, data);
        }
    }

    /**
     * The matching attribute's keys are merged into jo itself, so a later attribute writing the
     * same key overwrites an earlier one.
     */
    protected void putSeriesConditionAttr(ConditionCollection cc, Class source, JSONObject jo, Repository data) throws JSONException {
        DataSeriesCondition attr = cc.getCustomDataSeriesCondition(source, this);
        if (attr != null) {
            attr.putVanJSONConfig(jo, data);
        }
    }

    /**
     * Unlike the overload above, nests the attribute's JSON under the given key instead of merging
     * it.
     */
    protected void putSeriesConditionAttr(ConditionCollection cc, Class source, JSONObject jo, String name, Repository data)throws JSONException {
        DataSeriesCondition attr = cc.getCustomDataSeriesCondition(source, this);
        if (attr != null) {
            jo.put(name, attr.toVanJSONObject(data));
        }
    }
    /**
     * Passes the line range and v through unchanged to every point, in point order.
     */
    private JSONArray getJSONDataPoints(ConditionCollection cc, double lineMax, double lineMin, Repository data, String v) throws JSONException {
        JSONArray array = JSONArray.create();
        for (int j = 0, count = getDataPointCount(); j < count; j++) {
            DataPoint point = getDataPoint(j);
            array.put(point.toVanJSONObject(cc, lineMax, lineMin, data, v));
        }

        return array;
    }
    /**
     * Gives every point both collections and the single maximum chosen for the series' axis.
     */
    private JSONArray getJSONDataPoints(ConditionCollection cc, ConditionCollection lineCC, double axisMax, Repository data) throws JSONException {
        JSONArray array = JSONArray.create();
        for (int j = 0, count = getDataPointCount(); j < count; j++) {
            DataPoint point = getDataPoint(j);
            array.put(point.toVanJSONObject(cc, lineCC, axisMax , data));
        }

        return array;
    }


    /**
     * Labels are nested under dataLabels, with v passed to the AttrContents serializer.
     */
    protected void putLabelSeriesConditionAttr(ConditionCollection cc, JSONObject jo, Repository data, String v) throws JSONException {
        DataSeriesCondition attr = cc.getCustomDataSeriesCondition(AttrContents.class, this);
        if (attr != null) {
            jo.put("dataLabels", ((AttrContents) attr).toVanJSONObject(data, v));
        }
    }
    /**
     * Builds a combined-chart series: alpha, background and labels come from the bar collection;
     * bar, axis-position, area and line attributes come from the line collection.
     */
    public JSONObject toVanJSONObject(ConditionCollection barCollection, ConditionCollection lineCollection, double barMax, double lineMax, Repository data) throws JSONException{
        JSONObject jo = JSONObject.create();
        jo.put("name", getSeriesName());

        putSeriesConditionAttr(barCollection, AttrAlpha.class, jo, data);
        putSeriesConditionAttr(barCollection, AttrBackground.class, jo, data);
        putLabelSeriesConditionAttr(barCollection, jo, data, "");
        putSeriesConditionAttrWidthDefault(lineCollection, AttrBarSeries.class, jo, data);
        putSeriesConditionAttrWidthDefault(lineCollection, AttrAxisPosition.class, jo, data);
        putSeriesConditionAttrWidthDefault(lineCollection, AttrAreaSeries.class, jo, data);
        // These calls must run before the points are built, because the maximum is then picked
        // from jo's yAxis: 0 or a missing key (optInt gives 0) selects barMax, any other value
        // lineMax.
        putSeriesConditionAttrWidthDefault(lineCollection, AttrLineSeries.class, jo, data);

        // 根据所在的y轴选择最大值
        JSONArray pointArray = getJSONDataPoints(barCollection, lineCollection, jo.optInt("yAxis") == 0? barMax : lineMax, data);
        jo.put("data", pointArray);

        return jo;
    }
    public JSONObject toVanJSONObject(ConditionCollection cc, double lineMax, double lineMin, Repository data) throws JSONException {
        // Delegates with an empty v.
        return toVanJSONObject(cc, lineMax, lineMin, data, "");
    }

    /**
     * Points are written first; trendLine and marker are nested under their own keys, while the
     * other attributes merge into jo in this order, so a later one wins on a shared key.
     */
    public JSONObject toVanJSONObject(ConditionCollection cc, double lineMax, double lineMin, Repository data, String v) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("name", getSeriesName());

        jo.put("data", getJSONDataPoints(cc, lineMax, lineMin, data, v));
        putSeriesConditionAttr(cc, AttrTrendLine.class, jo, "trendLine", data);

        putSeriesConditionAttr(cc, AttrLineStyle.class, jo, data);

        putSeriesConditionAttr(cc, AttrBackground.class, jo, data);
        putSeriesConditionAttr(cc, AttrColor.class, jo, data);
        putSeriesConditionAttr(cc, AttrBorder.class, jo, data);
        putSeriesConditionAttr(cc, AttrAlpha.class, jo, data);

        putLabelSeriesConditionAttr(cc, jo, data, v);

        putSeriesConditionAttr(cc, AttrMarkerType.class, jo, "marker", data);

        return jo;
    }
}
