/*
 * Lays out, draws and serializes a drill-down map plot whose data is a tree of
 * VanChartDrillMapDataPoint nodes held in root, where each node has a first series plus a map of
 * other series keyed by name. Bounding box, layout, legend and colour count use every series of
 * the root node, while value range, percentages, labels and drawing use only the root's first
 * series. Before the root writes its series JSON, checkNormalLegendMapData may walk the tree,
 * copying drill-down data onto other-series points and invalidating empty nodes. The hot and
 * drill-up hyperlinks are pushed into the tree by dealPlotHotAttr and exported per map link key by
 * addHyperlinkJSON. Until setRoot supplies a tree, most methods return empty arrays, the passed-in
 * defaults, or do nothing.
 */
package com.fr.plugin.chart.drillmap;

import com.fr.base.Utils;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.DrillMapTools;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.extended.chart.ToHyperlinkJSONHelper;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.map.VanChartMapPlotGlyph;
import com.fr.plugin.chart.map.data.MapAreaNameValue;
import com.fr.plugin.chart.type.LegendType;
import com.fr.plugin.chart.type.MapLinkKeyType;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@EnableMetrics
public class VanChartDrillMapPlotGlyph extends VanChartMapPlotGlyph {

    /**
     * Root of the drill tree; its first series holds the area points of the top level, and
     * getOtherSeriesMap holds further named series that share those areas.
     */
    private VanChartDrillMapDataPoint root;

    /**
     * Seed for the bounding-box accumulators: minima start at 180 and maxima at -180, so any real
     * coordinate replaces them.
     */
    private static final double MAX_LNG_LAT = 180;

    /**
     * Starts as a fresh instance so addOtherJSON can always serialize it under "dTools";
     * setDrillMapTools replaces it.
     */
    private DrillMapTools drillMapTools = new DrillMapTools();

    /**
     * Null means no drill-up link; when set, it makes isNeedDealHotHyperlink true and is applied
     * to the tree in dealPlotHotAttr.
     */
    private NameJavaScriptGroup drillUpHyperLink;

    public NameJavaScriptGroup getDrillUpHyperLink() {
        return this.drillUpHyperLink;
    }

    public void setDrillUpHyperLink(NameJavaScriptGroup drillUpHyperLink) {
        this.drillUpHyperLink = drillUpHyperLink;
    }

    /**
     * 设置工具按钮
     * @param drillMapTools 工具按钮
     */
    public void setDrillMapTools(DrillMapTools drillMapTools){
        this.drillMapTools = drillMapTools;
    }

    /**
     *保存树状数据
     * @param root 树状数据的根节点
     */
    public void setRoot(VanChartDrillMapDataPoint root){
        this.root = root;
    }

    /**
     * 返回树状数据
     * @return 树状数据
     */
    public VanChartDrillMapDataPoint getRoot(){
        return this.root;
    }

    /**
     * 判断是否需要处理超链接
     * @return 是否需要处理超链接
     */
    @Override
    public boolean isNeedDealHotHyperlink() {

        // The drill-up link alone is enough to require hyperlink processing, even when the
        // inherited check finds no hot link.
        return super.isNeedDealHotHyperlink() || getDrillUpHyperLink() != null;
    }

    /**
     * 判断是否有点地图绘制
     *
     * @return 是否有点地图绘制
     */
    @Override
    protected boolean currentMapPoint() {
        // Depends only on whether the inherited point-map glyph exists, not on the data in the
        // tree.
        return pointMapPlotGlyph != null;
    }

    /**
     * 判断是否存在使用经纬度定位的数据点
     *
     * @return 是否存在使用经纬度定位的数据点
     */
    @Override
    protected boolean pointUseLatLng() {
        // An empty tree cannot hold coordinate-located points.
        if (root == null || root.getFirstSeries() == null) {

            return false;
        }
        VanChartDataSeries root = this.root.getFirstSeries();
        // Every first-series point is checked, whether or not the series is an area series; one
        // point not placed by area name is enough.
        for (VanChartDataPoint dataPoint : root.getPoints()) {
            if (!dataPoint.getMapAreaNameValue().isUseAreaName()) {

                return true;
            }
        }
        if (this.root.getOtherSeriesMap() == null) {

            return false;
        }
        for (String seriesName : this.root.getOtherSeriesMap().keySet()) {
            VanChartDataSeries series = this.root.getOtherSeriesMap().get(seriesName);
            // Area series among the other series are skipped, so only their non-area series can
            // contribute a coordinate-located point.
            if (areaDataPoint(series)) {
                continue;
            }
            for (VanChartDataPoint dataPoint : series.getPoints()) {
                if (!dataPoint.getMapAreaNameValue().isUseAreaName()) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 根据数据获取经纬度边界值
     *
     * @return 经纬度边界值
     */
    @Override
    protected BBox getBBoxFromData() {
        // With no located points the box keeps its seed values, e.g. BBox(-180, 180, 180, -180),
        // an inverted box built from the untouched extremes.
        double minLatitude = MAX_LNG_LAT, maxLatitude = -MAX_LNG_LAT;
        double minLongitude = MAX_LNG_LAT, maxLongitude = -MAX_LNG_LAT;
        if (root == null || root.getFirstSeries() == null) {

            return new BBox(maxLatitude,minLongitude,minLatitude,maxLongitude);
        }
        VanChartDataSeries root = this.root.getFirstSeries();
        for (VanChartDataPoint dataPoint : root.getPoints()) {
            MapAreaNameValue mapAreaNameValue = dataPoint.getMapAreaNameValue();
            // Points placed by area name carry no coordinates of their own and must not widen the
            // box.
            if (mapAreaNameValue.isUseAreaName()) {
                continue;
            }
            // Each located point feeds its latitude into minLongitude and maxLatitude and its
            // longitude into minLatitude and maxLongitude; the BBox arguments below follow these
            // same variables.
            minLongitude = Math.min(minLongitude, mapAreaNameValue.getLatitude());
            maxLatitude = Math.max(maxLatitude, mapAreaNameValue.getLatitude());
            minLatitude = Math.min(minLatitude, mapAreaNameValue.getLongitude());
            maxLongitude = Math.max(maxLongitude, mapAreaNameValue.getLongitude());
        }
        if (this.root.getOtherSeriesMap() == null) {

            return new BBox(maxLatitude,minLongitude,minLatitude,maxLongitude);
        }
        for (String seriesName : this.root.getOtherSeriesMap().keySet()) {
            VanChartDataSeries series = this.root.getOtherSeriesMap().get(seriesName);
            // As in pointUseLatLng, area series among the other series add nothing to the box.
            if (areaDataPoint(series)) {
                continue;
            }
            for (VanChartDataPoint dataPoint : series.getPoints()) {
                MapAreaNameValue mapAreaNameValue = dataPoint.getMapAreaNameValue();
                if (mapAreaNameValue.isUseAreaName()) {
                    continue;
                }
                minLongitude = Math.min(minLongitude, mapAreaNameValue.getLatitude());
                maxLatitude = Math.max(maxLatitude, mapAreaNameValue.getLatitude());
                minLatitude = Math.min(minLatitude, mapAreaNameValue.getLongitude());
                maxLongitude = Math.max(maxLongitude, mapAreaNameValue.getLongitude());
            }
        }

        return new BBox(maxLatitude,minLongitude,minLatitude,maxLongitude);
    }

    /**
     * 遍历每一系列数据计算位置
     *
     * @param bBox       经纬度边界值
     * @param drawWidth  可绘制宽度
     * @param drawHeight 可绘制高度
     */
    @Override
    protected void layoutEveryDataSeries(BBox bBox, int drawWidth, int drawHeight) {
        // The first series and then every other series are laid out against the same box and
        // drawing size, so all series share one projection.
        if (root == null) {
            return;
        }
        if (root.getFirstSeries() != null) {
            layoutSingleDataSeries(root.getFirstSeries(), bBox, drawWidth, drawHeight);
        }

        Map<String, VanChartDataSeries> otherSeriesMap = root.getOtherSeriesMap();
        // getOtherSeriesMap is iterated here without a null check, unlike in pointUseLatLng and
        // createColors4Series.
        for (String key : otherSeriesMap.keySet()) {
            layoutSingleDataSeries(otherSeriesMap.get(key), bBox, drawWidth, drawHeight);
        }
    }

    /**
     * 返回系列图例
     * 只有普通图例下深卷地图才有系列图例
     *
     * @return 系列图例
     */
    @Override
    public LegendItem[] createLegendItems() {
        // Only an absent or ORDINARY range legend yields series items; any other legend type gets
        // an empty array.
        if (rangeLegendGlyph != null && rangeLegendGlyph.getLegendType() != LegendType.ORDINARY) {
            return new LegendItem[0];
        }
        if (root == null) {

            return new LegendItem[0];
        }
        // Order is the first series, then the other series in map iteration order; colour i goes
        // to the i-th entry, e.g. first series plus two others gives three items, with colour 0 on
        // the first series.
        List<VanChartDataSeries> seriesList = new ArrayList<VanChartDataSeries>();
        if (root.getFirstSeries() != null) {
            seriesList.add(root.getFirstSeries());
        }
        Map<String, VanChartDataSeries> otherSeriesMap = root.getOtherSeriesMap();
        for (String key : otherSeriesMap.keySet()) {
            seriesList.add(otherSeriesMap.get(key));
        }
        int len = seriesList.size();
        LegendItem[] legendItems = new LegendItem[len];
        Color[] defaultColors = getDefaultColors(len);
        for (int i = 0; i < len; i++) {
            VanChartDataSeries seriesByIndex = seriesList.get(i);
            // Side effect: each series' default colour is set here, so legend creation also fixes
            // the colours used elsewhere.
            seriesByIndex.setDefaultColor(defaultColors[i]);
            legendItems[i] = new LegendItem(seriesByIndex.getSeriesName());
            LineMarkerIcon lineMarkerIcon;
            // Area series use this glyph's marker; non-area series use the point-map glyph's
            // marker, or a plain LineMarkerIcon when no point-map glyph exists.
            if (areaDataPoint(seriesByIndex)) {
                lineMarkerIcon = getLegendMarkerIcon(seriesByIndex,defaultColors);
            } else {
                if(pointMapPlotGlyph == null){
                    lineMarkerIcon = new LineMarkerIcon();
                } else {
                    lineMarkerIcon = pointMapPlotGlyph.getLegendMarkerIcon(seriesByIndex, defaultColors);
                }
            }
            legendItems[i].setLineMarkerIcon(lineMarkerIcon);
        }

        return legendItems;
    }

    /**
     * 获取rangeAttrMapChartGlyph的值域
     *
     * @param min 最小值的初始值
     * @param max 最大值的初始值
     * @return 最大最小值
     */
    @Override
    public double[] getRangeMinAndMaxValue(double min, double max) {
        // Only first-series values widen the range, e.g. min=0, max=0 with values 5, "x" and -2
        // gives [-2, 5], since "x" fails number conversion and is skipped.
        if (root != null) {
            VanChartDataSeries firstSeries = root.getFirstSeries();
            if(firstSeries == null){
                return new double[]{min,max};
            }
            for (int i = 0, len = firstSeries.getDataPointCount(); i < len; i++) {
                VanChartDataPoint dataPoint = firstSeries.getDataPoint(i);
                // The conversion result is only used as a null test; the actual number comes from
                // getDoubleMapValue.
                Object numValue = Utils.objectToNumber(dataPoint.getMapValue(), true);
                if (numValue == null) {
                    continue;
                }
                double doubleValue = dataPoint.getDoubleMapValue();
                min = Math.min(min, doubleValue);
                max = Math.max(max, doubleValue);
            }
        }


        return new double[]{min, max};
    }

    /**
     * 计算每一个数据点的百分比值
     */
    @Override
    public void calculateDataPointPercentValue() {
        // Percentages are computed over the root's first series only; other series keep whatever
        // values they already have.
        if (root == null || root.getFirstSeries() == null) {
            return;
        }
        VanChartDataSeries series = root.getFirstSeries();
        calculateSingleDataSeriesPercentValue(series);
    }

    /**
     * 为每一系列设置数据标签
     */
    @Override
    protected void createDataLabel4EverySeries() {
        if (root == null || root.getFirstSeries() == null) {
            return;
        }
        // A single default colour is created and every first-series point uses index 0 of it.
        Color[] defaultColors = getDefaultColors(1);
        VanChartDataSeries series = root.getFirstSeries();
        List<VanChartDataPoint> pointList = series.getPoints();
        for (VanChartDataPoint dataPoint : pointList) {
            createDataLabel4EveryPoint(dataPoint, series, defaultColors, 0);
        }
    }

    @Override
    protected void createDataLabel4EveryPoint(VanChartDataPoint dataPoint, VanChartDataSeries series, Color[] defaultColors, int rgb) {
        // The default label is the area label for area series and the point label otherwise.
        dataPoint.setDefaultAttrLabel(areaDataPoint(series)
                ? this.getDefaultAttrMapLabel().getAreaLabel()
                : getDefaultAttrMapLabel().getPointLabel());
        // A colour already set on the point is kept; only uncoloured points get the default.
        if (dataPoint.getDefaultColor() == null) {
            dataPoint.setDefaultColor(defaultColors[rgb]);
        }
        createDataLabel4DataPointWithCondition(dataPoint, series);
    }

    /**
     * 遍历每一系列数据绘制
     *
     * @param g2d   画布
     * @param index 从0开始
     */
    @Override
    public void drawShape4Series(Graphics g2d, int index) {
        // The GIS and null-value layers are drawn before the null-root check, so they appear even
        // when there is no tree.
        drawGisLayer(g2d);
        drawNullValueLayer(g2d,index);
        if (root == null) {
            return;
        }
        // Only the root's first series is drawn; other series are laid out but not painted here.
        if (root.getFirstSeries() != null) {
            root.getFirstSeries().draw(g2d, index);
        }
    }


    /**
     * 遍历每一系列绘制label
     *
     * @param g2d   画布
     * @param index 从0开始
     */
    @Override
    protected void drawLabel4Series(Graphics g2d, int index) {
        if (root == null) {
            return;
        }

        // Labels likewise come only from the first series, matching createDataLabel4EverySeries.
        if (root.getFirstSeries() != null) {
            root.getFirstSeries().drawLabel(g2d, index);
        }
    }

    /**
     * 给每一个系列创建颜色
     *
     * @return 系列的颜色
     */
    @Override
    public Color[] createColors4Series() {
        // Count is one for a present first series plus one per other series, e.g. 1 + 2 = 3
        // colours; a null root gives zero.
        int len = 0;
        if (root != null) {
            if (root.getFirstSeries() != null) {
                len++;
            }
            if (root.getOtherSeriesMap() != null) {
                len += root.getOtherSeriesMap().size();
            }
        }
        return ChartBaseUtils.createFillColorArray(getPlotFillStyle(), len);
    }

    /**
     * 返回图表类型
     *
     * @return 图表类型
     */
    @Override
    public String getChartType() {
        // AREA maps to "areaMap"; every other map type, including POINT and CUSTOM, reports
        // "pointMap".
        switch (getMapType()){
            case AREA:
                return "areaMap";
            default:return "pointMap";
        }
    }

    @Override
    public void addOtherJSON(JSONObject jo, Repository data, VanChartGlyph columnGlyph) throws JSONException {
        super.addOtherJSON(jo, data, columnGlyph);
        // The drill tools are always written under "dTools" after the inherited content.
        jo.put("dTools", this.drillMapTools.toJSONObject(data));
    }

    /**
     * 填充serie的内容
     *
     * @param serie        输出的JSON
     * @param data         数据仓库
     * @param chartWebPara 图表web参数
     */
    @Override
    public void addSeriesJSON(JSONObject serie, Repository data, ChartWebPara chartWebPara) throws JSONException {
        // Delegates entirely, so the same path handles both the public and the protected entry.
        addNotNullSeriesJSON(serie, data, chartWebPara);
    }

    /**
     * 填充serie的内容，普通图例下先检查地图数据
     *
     * @param serie        输出的JSON
     * @param data         数据仓库
     * @param chartWebPara 图表web参数
     */
    @Override
    protected void addNotNullSeriesJSON(JSONObject serie, Repository data, ChartWebPara chartWebPara) throws JSONException {
        if (root != null) {
            // The check only runs for an ordinary or absent range legend when dynamic charts are
            // supported; otherwise the tree is written as is.
            if((rangeLegendGlyph == null || rangeLegendGlyph.getLegendType() == LegendType.ORDINARY) && ToJSONUtils.isSupportDynamicChart()){
                checkNormalLegendMapData(root, data, chartWebPara);
            }
            // The tree writes its own series list; a null root leaves serie untouched.
            root.addSeriesListToJSON(data, serie, chartWebPara);
        }
    }

    /**
     * 记录web预览图表
     */
    @Override
    @Focus(id = "preview.com.fr.van.chart.drillMap", text = "preview van chart drillMap", source = Original.EMBED)
    protected void recordWebPreview() {
        // Any type other than POINT or CUSTOM, including an unlisted one, falls back to the area
        // record.
        switch (getMapType()) {
            case AREA:
                recordAreaMap();
                break;
            case POINT:
                recordPointMap();
                break;
            case CUSTOM:
                recordCustomMap();
                break;
            default:
                recordAreaMap();
                break;
        }
    }

    /**
     * 记录区域地图
     */
    @Override
    @Focus(id = "preview.com.fr.van.chart.areaDrillMap", text = "preview van chart areaDrillMap", source = Original.EMBED)
    protected void recordAreaMap() {

    }

    /**
     * 记录点地图
     */
    @Override
    @Focus(id = "preview.com.fr.van.chart.pointDrillMap", text = "preview van chart pointDrillMap", source = Original.EMBED)
    protected void recordPointMap() {

    }

    /**
     * 记录自定义地图
     */
    @Override
    @Focus(id = "preview.com.fr.van.chart.customDrillMap", text = "preview van chart customDrillMap", source = Original.EMBED)
    protected void recordCustomMap() {

    }


    /**
     * 普通图例下检查地图数据：为其他系列复制钻取数据，并将无值的非根节点标记为无效
     *
     * @param series 当前节点
     * @throws JSONException
     */
    private void checkNormalLegendMapData(VanChartDrillMapDataPoint series, Repository data, ChartWebPara chartWebPara) throws JSONException {
        // Other series on this node have no drill data of their own, so each of their points takes
        // the drill-down JSON of the first-series point with the same area name.
        Map<String, VanChartDataSeries> map = series.getOtherSeriesMap();
        for (String each : map.keySet()) {
            VanChartDataSeries dataSeries = map.get(each);
            List<VanChartDataPoint> points = dataSeries.getPoints();
            for (VanChartDataPoint eachPoint : points) {
                VanChartDrillMapDataPoint drillMapEachPoint = (VanChartDrillMapDataPoint) eachPoint;
                VanChartDrillMapDataPoint drillMapPoint = series.getPointWithAreaNameFromFirstSeries(drillMapEachPoint.getMapAreaName());
                //复制首系列中同名区域的钻取数据
                if(!drillMapPoint.noDrillDown(data)){
                    drillMapEachPoint.setDrillDownJSON(drillMapPoint.getDrillDownJSON(data, chartWebPara));
                }
            }
        }

        // A non-root node without a map value is marked invalid; level 0 is exempt so the root
        // always stays valid.
        if (series.getMapValue() == null && series.getLevel() != 0) {
            series.setFalseValid();
        }


        VanChartDataSeries serie = series.getFirstSeries();
        if (serie == null) {
            return;
        }
        List<VanChartDataPoint> dataPointList = serie.getPoints();
        for (VanChartDataPoint dataPoint : dataPointList) {
            VanChartDrillMapDataPoint point = (VanChartDrillMapDataPoint) dataPoint;
            // A child already invalid is not descended into; a child marks itself only inside its
            // own recursive call, after copying drill data to its other series.
            if (!point.isValid()) {
                continue;
            }
            checkNormalLegendMapData(point, data, chartWebPara);
        }

    }

    @Override
    public void dealPlotHotAttr(Repository data) {
        // Hot links are applied to the tree before drill-up links, and each only when both the
        // link and root exist.
        if (getHotHyperLink() != null && root != null) {
            root.createDataPointHotHyperLink(getHotHyperLink(), data);
        }

        if (getDrillUpHyperLink() != null && root != null) {
            root.createDataPointDrillUpHyperLink(getDrillUpHyperLink(), data);
        }
    }

    /**
     * 深卷地图的数据点是个树结构
     *
     * @return 深卷地图的数据点是个树结构
     */
    @Override
    public boolean isTreeSeries() {

        // Always true, telling callers the data points form a tree rather than flat series.
        return true;
    }


    /**
     * 设置各处超链信息
     * @param repository 数据仓库
     * @param out        输出的JSON
     * @throws JSONException
     */
    @Override
    public void addHyperlinkJSON(Repository repository, JSONObject out) throws JSONException {
        // Area, point, scatter and bubble keys all export the same hot link with the plot's
        // hyperlink parameters.
        ToHyperlinkJSONHelper.addJSON(repository, MapLinkKeyType.AREA.getStringType(), out, getHotHyperLink(), getHyperLinkParas());
        ToHyperlinkJSONHelper.addJSON(repository, MapLinkKeyType.POINT.getStringType(), out, getHotHyperLink(), getHyperLinkParas());
        ToHyperlinkJSONHelper.addJSON(repository, MapLinkKeyType.SCATTER.getStringType(), out, getHotHyperLink(), getHyperLinkParas());
        ToHyperlinkJSONHelper.addJSON(repository, MapLinkKeyType.BUBBLE.getStringType(), out, getHotHyperLink(), getHyperLinkParas());
        // The drill-tools key instead exports the drill-up link with its own fixed parameter set.
        ToHyperlinkJSONHelper.addJSON(repository, MapLinkKeyType.DRILL_TOOLS.getStringType(), out, getDrillUpHyperLink(), HyperLinkParaHelper.DRILL_TOOLS);
    }

    @Override
    protected JSONObject getLineMapJSON(Repository data, AttrTooltip tooltip, ChartWebPara chartWebPara) throws JSONException {

        // This plot writes no line-map JSON; callers get the shared empty object.
        return JSONObject.EMPTY;
    }

}
