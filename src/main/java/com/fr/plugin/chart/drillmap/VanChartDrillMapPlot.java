/*
 * Builds a drill-down map plot whose regions form a tree of VanChartDrillMapDataPoint nodes,
 * rooted at the node that ChartGEOJSONHelper returns under the key "rootgeojsonroot" for the
 * plot's geo URL. addSeries2PlotGlyph fills that tree in one of two ways. Bottom data has its leaf
 * values summed upward through the ancestors. Per-layer data attaches each layer's list to the
 * nodes of the matching level. While series are placed, levelSeriesColor records a color per
 * series per level. dealSeriesAndPointAttr reads those colors afterwards, so data placement must
 * come first. XML read/write, clone and equals cover the layer lists, drill tools and drill-up
 * link.
 */
package com.fr.plugin.chart.drillmap;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DrillMapTools;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.js.NameJavaScriptGroup;
import com.fr.plugin.chart.drillmap.data.DrillMapChartData;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.map.VanChartMapPlot;
import com.fr.plugin.chart.map.combine.VanChartCombineMapPlotGlyphInterface;
import com.fr.plugin.chart.map.data.MapAreaNameValue;
import com.fr.plugin.chart.map.data.VanChartMapChartData;
import com.fr.plugin.chart.map.server.ChartGEOJSONHelper;
import com.fr.plugin.chart.type.MapLinkKeyType;
import com.fr.plugin.chart.type.MapType;
import com.fr.plugin.chart.type.ZoomLevel;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VanChartDrillMapPlot extends VanChartMapPlot {

    public static final String VAN_CHART_DRILL_MAP_ID = "VanChartDrillMapPlot";

    /**
     * Map type per drill layer: entry i-1 belongs to layer i (see isPointLevel), and layer 0 is
     * the root.
     */
    private List<MapType> layerMapTypeList = new ArrayList<MapType>();
    /**
     * Zoom level per layer: getZoomListener reads entry i for level i, and level 0 always gets
     * AUTO.
     */
    private List<ZoomLevel> layerLevelList = new ArrayList<ZoomLevel>();
    /**
     * Passed to every glyph built by install4PlotGlyph and saved in writeXML.
     */
    private DrillMapTools drillMapTools = new DrillMapTools();
    /**
     * Hyperlink that getHotHyperLink returns for the drill-tools key; null means none is written
     * to XML.
     */
    private NameJavaScriptGroup drillUpHyperLink;
    /**
     * Level mapped to (series name mapped to color). dealNodesAndData fills it and
     * dealDrillMapDataPoint reads it. Bottom data stores everything under level 0, and per-layer
     * data stores layer i under level i.
     */
    private Map<Integer, Map<String, Color>> levelSeriesColor = new HashMap<Integer, Map<String, Color>>();

    /**
     * Static sample data returned by defaultChartData; every plot instance shares these same two
     * objects.
     */
    private static DrillMapChartData AREA_MAP_DATA = new DrillMapChartData();
    private static DrillMapChartData POINT_MAP_DATA = new DrillMapChartData();
    static {
        //默认数据
        List list1 = new ArrayList();
        // Area sample: each entry has a name and a value, no numeric coordinates, and its last
        // flag set to true.
        list1.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), null, null, Double.valueOf(100), true));
        list1.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), null, null, Double.valueOf(200), true));
        VanChartMapChartData series1 = new VanChartMapChartData();
        series1.addSeries("sales", list1);
        // Not bottom data, so addSeries2PlotGlyph sends this sample down the per-layer branch,
        // where it becomes layer 1.
        AREA_MAP_DATA.setFromBottomData(false);
        AREA_MAP_DATA.addSingleLayerChartData(series1);

        List list2 = new ArrayList();
        // Point sample: each entry carries two extra numeric values before its value, and its last
        // flag is false.
        list2.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), Double.valueOf(118.8586), Double.valueOf(32.915), Double.valueOf(100), false));
        list2.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), Double.valueOf(87.8695), Double.valueOf(31.6846), Double.valueOf(200), false));
        VanChartMapChartData series2 = new VanChartMapChartData();
        series2.addSeries("sales", list2);
        POINT_MAP_DATA.setFromBottomData(false);
        POINT_MAP_DATA.addSingleLayerChartData(series2);
    }

    public NameJavaScriptGroup getDrillUpHyperLink() {
        return drillUpHyperLink;
    }

    public void setDrillUpHyperLink(NameJavaScriptGroup drillUpHyperLink) {
        this.drillUpHyperLink = drillUpHyperLink;
    }

    public List<MapType> getLayerMapTypeList() {
        return layerMapTypeList;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show up in
     * this plot.
     */
    public void setLayerMapTypeList(List<MapType> layerMapTypeList) {
        this.layerMapTypeList = layerMapTypeList;
    }

    public List<ZoomLevel> getLayerLevelList() {
        return layerLevelList;
    }

    public void setLayerLevelList(List<ZoomLevel> layerLevelList) {
        this.layerLevelList = layerLevelList;
    }

    public DrillMapTools getDrillMapTools() {
        return drillMapTools;
    }

    public void setDrillMapTools(DrillMapTools drillMapTools) {
        this.drillMapTools = drillMapTools;
    }

    public VanChartDrillMapPlot() {
    }

    /**
     * Passes the base map type to the parent plot; the per-layer types stay empty until set or
     * read from XML.
     */
    public VanChartDrillMapPlot(MapType mapType) {
        super(mapType);
    }

    /**
     * 创建绘图区
     * @param data 数据
     * @return PlotGlyph 绘图区
     */
    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        // Copies the drill tools and drill-up link onto a new drill glyph, then lets the parent
        // install the rest.
        VanChartDrillMapPlotGlyph vanChartMapPlotGlyph = new VanChartDrillMapPlotGlyph();
        install4PlotGlyph(vanChartMapPlotGlyph, data);
        return vanChartMapPlotGlyph;
    }

    /**
     * 根据key值修改NameJavaScriptGroup
     * @param key 点击key值
     * @return 点击响应事件
     */
    @Override
    public NameJavaScriptGroup getHotHyperLink(String key) {
        // Parses the key; only the drill-tools key gets the drill-up link, and every other key
        // gets the plot's general hot hyperlink.
        MapLinkKeyType keyType = MapLinkKeyType.parse(key);
        switch (keyType) {
            case DRILL_TOOLS:
                return getDrillUpHyperLink();
            default:
                return getHotHyperLink();
        }
    }

    @Override
    protected boolean useDiffHyperLink() {
        return false;
    }

    @Override
    public int getDetailType() {
        // Maps AREA to 0, POINT to 1 and CUSTOM to 2; any other map type falls back to 0.
        switch (getMapType()) {
            case AREA:
                return 0;
            case POINT:
                return 1;
            case CUSTOM:
                return 2;
            default:
                return 0;
        }
    }

    public void install4PlotGlyph(VanChartDrillMapPlotGlyph glyph, ChartData data) {
        // Set before the parent install so the glyph already holds the tools and link when the
        // parent fills it.
        glyph.setDrillMapTools(getDrillMapTools());
        glyph.setDrillUpHyperLink(getDrillUpHyperLink());
        super.install4PlotGlyph(glyph, data);
    }

    /**
     * 添加plotglyph的data
     * @param plotGlyph
     * @param data
     * @return void
     */
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData data) {
        // With null data the method returns early, so the glyph never receives a root.
        if(data == null){
            return;
        }

        // Empty placeholder root; it is used when the data is not DrillMapChartData or the geo
        // root is not found.
        VanChartDrillMapDataPoint point = new VanChartDrillMapDataPoint();

        if (data instanceof DrillMapChartData && plotGlyph instanceof VanChartDrillMapPlotGlyph) {
            DrillMapChartData drillMapChartData = (DrillMapChartData)data;
            // One fill color per built-in chart color; dealNodesAndData indexes it modulo that
            // same length, so the index stays in range.
            Color[] colors = ChartBaseUtils.createFillColorArray(getPlotFillStyle(), ChartConstants.CHART_COLOR_ARRAY.length);

            if (drillMapChartData.isFromBottomData()) {
                // Bottom data: a flat map from area name to node that includes the leaves. Values
                // are placed at the leaves and summed upward, and level 0 is passed so every color
                // is stored under level 0.
                Map<String, VanChartDrillMapDataPoint> map = ChartGEOJSONHelper.getMapRootNodeAndAllLeafs(getGeoUrl());
                point = map.get("rootgeojsonroot");
                dealBottomData(point, map, drillMapChartData.getBottomChartData(), 0, colors);
            } else {
                // Layer data: nodes are grouped by level, with level 0 holding only the root.
                // Layer list entry i is matched to node level i+1. A null layer, or a level with
                // no geo nodes, is skipped. If the root is missing, the placeholder is kept.
                Map<Integer, Map<String, VanChartDrillMapDataPoint>> map = ChartGEOJSONHelper.getMapRootNodeAndAllLevelNodes(getGeoUrl());
                Map<String, VanChartDrillMapDataPoint> rootMap = map.get(0);
                if (rootMap != null && rootMap.get("rootgeojsonroot") != null) {
                    point = rootMap.get("rootgeojsonroot");
                    int size = drillMapChartData.getEachLayerChartDataList().size();
                    List<VanChartMapChartData> list = drillMapChartData.getEachLayerChartDataList();
                    for (int i = 0; i < size; i++) {
                        VanChartMapChartData vanChartMapChartData = list.get(i);
                        if (vanChartMapChartData == null) {
                            continue;
                        }
                        Map<String, VanChartDrillMapDataPoint> nodes = map.get(i + 1);
                        if (nodes == null) {
                            continue;
                        }
                        dealEachLayerData(point, nodes, vanChartMapChartData, i + 1, colors);
                    }
                }
            }

            // The root shows its children, so it takes the layer-1 type: the marker type's JSON
            // string when layer 1 is a point level, otherwise "areaMap".
            String chartType = getChartType(1);
            point.setChartType(chartType);
            if (point.getFirstSeries() != null) {
                point.getFirstSeries().setChartType(chartType);
            }

            // Must follow data placement, because series colors in levelSeriesColor exist only
            // after dealNodesAndData has run.
            dealSeriesAndPointAttr(point, drillMapChartData.isFromBottomData());
            // Builds a separate point-map glyph only when layer 1 is a point level.
            dealFirstLevelPointMap(point, plotGlyph);
        }

        if (plotGlyph instanceof VanChartDrillMapPlotGlyph) {
            VanChartDrillMapDataPoint root = point;
            // The root's display name comes from the geo URL's path, and is set even when the root
            // is the placeholder.
            String mapAreaName = ChartGEOJSONHelper.getPresentNameWithPath(((VanChartDrillMapPlotGlyph) plotGlyph).getGeoUrl());
            root.setMapAreaName(mapAreaName);
            ((VanChartDrillMapPlotGlyph) plotGlyph).setRoot(root);
        }

    }

    /**
     * 处理第一层是点地图数据
     * @param point
     * @param plotGlyph
     * @return void
     */
    private void dealFirstLevelPointMap(VanChartDrillMapDataPoint point, VanChartPlotGlyph plotGlyph){
        // Collects the root's first series and every other series into one point-map glyph, which
        // the drill glyph then holds.
        if (isPointLevel(1)) {
            VanChartCombineMapPlotGlyphInterface glyphInterface = createPointMapPlotGlyph();
            if (point.getFirstSeries() != null) {
                glyphInterface.addSeries(point.getFirstSeries());
            }
            Map<String, VanChartDataSeries> otherMap = point.getOtherSeriesMap();
            for(String key: otherMap.keySet()) {
                glyphInterface.addSeries(otherMap.get(key));
            }
            ((VanChartDrillMapPlotGlyph)plotGlyph).setPointMapPlotGlyph(glyphInterface);
        }
    }

    /**
     * Example: with three zoom entries, level 2 gets entry 2 and level 3 gets AUTO because the
     * size is not greater than 3. Level 0 is always AUTO.
     */
    private ZoomLevel getZoomListener(int i) {
        if (i == 0) {
            return ZoomLevel.AUTO;
        }
        return layerLevelList.size() > i ? layerLevelList.get(i) : ZoomLevel.AUTO;
    }

    private String getChartType(int i) {
        // The "areaMap" string returned here is what dealSeriesAttr compares against to choose
        // area or point conditions.
        return isPointLevel(i) ? getMapMarkerType().getJSONString() : "areaMap";
    }

    /**
     * Example: base type CUSTOM with layers [AREA, POINT] gives level 1 → AREA (false), level 2 →
     * POINT (true), and level 3 → false because the list is too short. A base type of POINT makes
     * every level above 0 a point level.
     */
    private boolean isPointLevel(int i) {
        if (i == 0) {
            return false;
        }
        return getMapType() == MapType.POINT ||
                layerMapTypeList.size() >= i && layerMapTypeList.get(i - 1) == MapType.POINT;
    }

    private void dealBottomData(VanChartDrillMapDataPoint rootPoint, Map<String, VanChartDrillMapDataPoint> map,
                                VanChartMapChartData chartData, int i, Color[] colors) {
        // Bottom data goes through the shared placement logic with the bottom flag set, so values
        // are summed into ancestors.
        dealNodesAndData(rootPoint, map, chartData, true, i, colors);
    }

    /**
     * Walks up the ancestors one at a time and stops at a null parent or one at level 0 or below,
     * so the root never receives a sum. When the parent's own series name matches, the value goes
     * into the parent itself. Otherwise it goes into a point for that series and the parent's area
     * name, kept in the grandparent's other-series set and created on first use. Example: city
     * "sales" 10 under a province already named "sales" raises the province by 10, then the walk
     * moves up from the province.
     */
    private void addSeriesNameAndValueToParent(VanChartDrillMapDataPoint point, String seriesName, Object value) {
        VanChartDrillMapDataPoint parent = point.getParent();
        if (parent == null || parent.getLevel() <= 0) {
            return;
        }
        String chartType = getChartType(parent.getLevel());
        if (ComparatorUtils.equals(parent.getSeriesName(), seriesName)) {
            addPointValue(parent, value);
            parent.setChartType(chartType);
        } else {
            String mapAreaName = parent.getMapAreaName();
            VanChartDrillMapDataPoint grandParent = parent.getParent();
            if (grandParent != null) {
                VanChartDrillMapDataPoint dataPoint = grandParent.getDataPointWithSeriesNameAndAreaName(seriesName, mapAreaName);
                if (dataPoint == null) {
                    dataPoint = new VanChartDrillMapDataPoint();
                    dataPoint.setValid();
                    dataPoint.setSeriesName(seriesName);
                    dataPoint.setMapAreaName(mapAreaName);
                    dataPoint.setChartType(chartType);
                    grandParent.addOtherSeriesPoint(chartType, seriesName, dataPoint);
                }
                addPointValue(dataPoint, value);
            }
        }
        // Recurses from the parent, so each level above also receives the value.
        addSeriesNameAndValueToParent(parent, seriesName, value);
    }

    private void addPointValue(VanChartDataPoint dataPoint, Object value) {
        if (dataPoint == null) {
            return;
        }
        // A value that cannot be turned into a number is ignored: the point keeps its value and
        // its null flag.
        Number number = Utils.objectToNumber(value, true);
        if (number != null) {
            dataPoint.setValueIsNull(false);
            // Adds to the point's current value instead of replacing it, so sums from several
            // children build up.
            dataPoint.setMapValue(dataPoint.getDoubleMapValue() + number.doubleValue());
        }
    }

    private void dealEachLayerData(VanChartDrillMapDataPoint rootPoint, Map<String, VanChartDrillMapDataPoint> nodes,
                                   VanChartMapChartData chartData, int i, Color[] colors) {
        // Layer data does no upward summing; a parent is touched only when a higher layer already
        // made it valid.
        dealNodesAndData(rootPoint, nodes, chartData, false, i, colors);
    }

    private void dealNodesAndData(VanChartDrillMapDataPoint point, Map<String, VanChartDrillMapDataPoint> map, VanChartMapChartData chartData,
                                  boolean isBottomData, int level, Color[] colors) {
        if (chartData == null) {
            return;
        }
        List seriesNameList = chartData.getSeriesNameList();
        // Colors are stored per level; the map is created on first use and reused across calls for
        // the same level.
        Map<String, Color> seriesColorMap = levelSeriesColor.get(level);
        if (seriesColorMap == null) {
            seriesColorMap = new HashMap<String, Color>();
            levelSeriesColor.put(level, seriesColorMap);
        }

        int index = 0;
        // first stays true until a series actually places a point. If the first series matches no
        // area and adds no coordinate point, the next series is handled as the first.
        boolean first = true;
        Set<String> haveValuedMapArea = new HashSet<String>();
        for (Object seriesNameObj : seriesNameList) {
            // Reset for each series, so only repeats within one series count as duplicates.
            haveValuedMapArea.clear();
            String seriesName = Utils.objectToString(seriesNameObj);
            // Each series name gets the next color in order, wrapping at the number of built-in
            // colors. Example: with N colors, series N+1 gets colors[0] again.
            seriesColorMap.put(seriesName, colors[index++ % ChartConstants.CHART_COLOR_ARRAY.length]);
            List<MapAreaNameValue> areaNameValueList = chartData.getSeries(seriesNameObj);

            if (first) {
                first = dealFirstSeries(point, map, isBottomData, level, areaNameValueList, haveValuedMapArea, seriesName);
            } else {
                dealOtherSeries(point, map, isBottomData, level, areaNameValueList, seriesName);
            }
        }
    }

    /**
     * Returns false once any entry was placed, as a matched node or as a coordinate point on the
     * root.
     */
    private boolean dealFirstSeries(VanChartDrillMapDataPoint point, Map<String, VanChartDrillMapDataPoint> map, boolean isBottomData,
                                    int level, List<MapAreaNameValue> areaNameValueList, Set<String> haveValuedMapArea, String seriesName) {
        boolean first = true;
        for (MapAreaNameValue areaNameValue : areaNameValueList) {
            String areaName = Utils.objectToString(areaNameValue.getAreaName());
            // A repeat of an area name within this series gets a fresh sibling node, so its value
            // does not overwrite the first one.
            VanChartDrillMapDataPoint dataPoint = getDrillMapDataPointFromNodes(map, areaName, level, haveValuedMapArea);
            if (dataPoint != null) {
                first = false;
                String chartType = getChartType(dataPoint.getLevel());
                dataPoint.setZoomListener(getZoomListener(dataPoint.getLevel()));
                dataPoint.setSeriesName(seriesName);
                dataPoint.setValid();
                // Area name, value and chart type go onto the found node, which becomes a member
                // of the first series.
                initMapPointAreaNameAndValue(chartType, areaNameValue, areaName, dataPoint);
                //处理父节点的数据
                if (isBottomData) {
                    // Bottom data names the first series on ancestors that have none yet, then
                    // adds this value into each of them.
                    addFirstSeriesName(dataPoint, seriesName);
                    addSeriesNameAndValueToParent(dataPoint, seriesName, areaNameValue.getValue());
                } else {
                    // Layer data links the parent only if a higher layer already validated it,
                    // then validates the whole chain up to the root.
                    VanChartDrillMapDataPoint parentPoint = dataPoint.getParent();
                    if (parentPoint != null && parentPoint.isValid()) {
                        parentPoint.setFirstSeriesName(seriesName, chartType);
                        setParentValid(parentPoint);
                    }
                }
            } else {
                //只有第一层的经纬度点地图不存在，才把其当做图例数据
                if (!areaNameValue.isUseAreaName() && level == 1 && point != null) {
                    first = false;
                    point.setFirstSeriesName(seriesName, getChartType(level));
                    setParentValid(point);
                    point.addChildren(initFirstLevelLngLatPoint(seriesName, areaNameValue, areaName));
                }
            }
        }
        return first;
    }

    private void dealOtherSeries(VanChartDrillMapDataPoint point, Map<String, VanChartDrillMapDataPoint> map, boolean isBottomData,
                                 int level, List<MapAreaNameValue> areaNameValueList, String seriesName) {
        for (MapAreaNameValue areaNameValue : areaNameValueList) {
            String areaName = Utils.objectToString(areaNameValue.getAreaName());
            // Unlike the first series, repeated area names are not split here; each entry looks up
            // the same node.
            VanChartDrillMapDataPoint dataPoint = map.get(areaName);
            if (dataPoint == null) {//其他系列数据map对应没有，则把它当做非地图数据
                // An unmatched coordinate entry at level 1 becomes an other-series point on the
                // root instead of a child node.
                if (!areaNameValue.isUseAreaName() && level == 1 && point != null) {
                    point.addOtherSeriesPoint(getChartType(level), seriesName,
                            initFirstLevelLngLatPoint(seriesName, areaNameValue, areaName));
                }
                continue;
            }

            dataPoint.setValid();

            // 处理父节点的值
            String chartType = getChartType(dataPoint.getLevel());
            VanChartDrillMapDataPoint parent = dataPoint.getParent();
            if (parent != null) {
                //只是非底层数据，父节点可以不处理；其他都是自下至上，因此父节点必须是有效节点
                if (isBottomData || parent.isValid()) {
                    parent.setValid();
                    VanChartDrillMapDataPoint point2 = new VanChartDrillMapDataPoint();
                    point2.setValid();
                    point2.setSeriesName(seriesName);
                    initMapPointAreaNameAndValue(chartType, areaNameValue, areaName, point2);
                    parent.addOtherSeriesPoint(chartType, seriesName, point2);
                }
                //如果是自下至上就把数值加到上一级系列上
                if (isBottomData) {
                    // Bottom data also adds the value into every ancestor through the same upward
                    // walk the first series uses.
                    addSeriesNameAndValueToParent(dataPoint, seriesName, areaNameValue.getValue());
                }
            }
        }
    }

    /**
     * Builds a standalone valid point for a coordinate entry, typed with the layer-1 chart type.
     */
    private VanChartDrillMapDataPoint initFirstLevelLngLatPoint(String seriesName , MapAreaNameValue areaNameValue, String areaName){
        VanChartDrillMapDataPoint point2 = new VanChartDrillMapDataPoint();
        point2.setValid();
        point2.setSeriesName(seriesName);
        initMapPointAreaNameAndValue(getChartType(1), areaNameValue, areaName, point2);
        return point2;
    }

    /**
     * Validates the node and every ancestor up to the root, recursing until the parent is null.
     */
    private void setParentValid(VanChartDrillMapDataPoint point) {
        if (point != null) {
            point.setValid();
            setParentValid(point.getParent());
        }
    }

    /**
     * 取出底层数据对应的节点;
     * 其与key值和level相同,但系列数不同的类型均视为下钻地图数据
     * @param nodes 底层数据的所有节点
     * @param mapAreaName 地图区域名称
     * @param level 层级
     * @param haveValuedMapArea 已有值的区域集合
     * @return 底层数据对应的节点
     */
    private VanChartDrillMapDataPoint getDrillMapDataPointFromNodes(Map<String, VanChartDrillMapDataPoint> nodes,
                                                                    String mapAreaName, int level, Set<String> haveValuedMapArea) {

        // The node from the geo map is returned on first use. A repeat creates a new node with a
        // null value at the given level, under the same parent, and adds it to that parent's
        // children.
        VanChartDrillMapDataPoint point = nodes.get(mapAreaName);
        if (point != null && haveValuedMapArea.contains(mapAreaName)) {
            // 下钻地图的情况类型造成key值和level相同,系列数不同
            // 则需要造出新节点插入树形结构点,以保证其可以正确取值
            VanChartDrillMapDataPoint newPoint = new VanChartDrillMapDataPoint();
            newPoint.setValueIsNull(true);
            newPoint.setLevel(level);
            newPoint.setMapAreaName(mapAreaName);
            newPoint.setParent(point.getParent());
            if (point.getParent() != null) {
                point.getParent().addChildren(newPoint);
            }
            point = newPoint;
        }

        // Recorded after the lookup whether a node was found or not, so a repeat of an unmatched
        // name is also tracked.
        haveValuedMapArea.add(mapAreaName);
        return point;
    }

    /**
     * Walks up while the parent has no series name, so the first series to reach a branch names it
     * and later series stop there. The type stored with the name is the child's chart type,
     * because the parent shows its children.
     */
    private void addFirstSeriesName(VanChartDrillMapDataPoint point, String seriesName) {
        VanChartDrillMapDataPoint parent = point.getParent();
        if (parent != null && parent.getSeriesName() == null) {
            parent.setZoomListener(getZoomListener(parent.getLevel()));
            parent.setFirstSeriesName(seriesName, getChartType(point.getLevel()));
            parent.setValid();
            parent.setSeriesName(seriesName);
            addFirstSeriesName(parent, seriesName);
        }
    }

    private void dealSeriesAndPointAttr(VanChartDrillMapDataPoint root, boolean isFromBottomData) {
        if (root == null) {
            return;
        }
        // Whether custom conditions exist is worked out once here, not again for every node during
        // the recursion.
        ConditionCollection areaConditionCollection = getConditionCollection();
        boolean haveCustomAreaAttr = areaConditionCollection.getConditionAttrSize() > 0;
        ConditionCollection pointConditionCollection = getPointConditionCollection();
        boolean havePointCustomAreaAttr = pointConditionCollection.getConditionAttrSize() > 0;
        dealDrillMapDataPoint(isFromBottomData, root, haveCustomAreaAttr, havePointCustomAreaAttr, areaConditionCollection,
                pointConditionCollection);
    }

    private void dealDrillMapDataPoint(boolean isFromBottomData, VanChartDrillMapDataPoint point, boolean haveCustomAreaAttr,
                                       boolean havePointCustomAreaAttr, ConditionCollection areaConditionCollection,
                                       ConditionCollection pointConditionCollection) {
        // Bottom data reads colors stored under level 0. Layer data reads level n+1 for a node at
        // level n, which is the layer of its children.
        int level = isFromBottomData ? 0 : point.getLevel() + 1;
        Map<String, Color> seriesColorMap = levelSeriesColor.get(level);
        dealSeriesAttr(true, isFromBottomData, seriesColorMap, point.getFirstSeries(), haveCustomAreaAttr, havePointCustomAreaAttr,
                areaConditionCollection, pointConditionCollection);

        Map<String, VanChartDataSeries> otherMap = point.getOtherSeriesMap();
        for(String key: otherMap.keySet()) {
            dealSeriesAttr(false, isFromBottomData, seriesColorMap, otherMap.get(key), haveCustomAreaAttr, havePointCustomAreaAttr,
                    areaConditionCollection, pointConditionCollection);
        }
    }

    private void dealSeriesAttr(boolean isFirstSeries, boolean isBottomData, Map<String, Color> seriesColorMap, VanChartDataSeries dataSeries,
                                boolean haveCustomAreaAttr, boolean havePointCustomAreaAttr, ConditionCollection areaConditionCollection,
                                ConditionCollection pointConditionCollection) {
        // No color map means no series was placed for that level, so no series attributes are
        // applied there.
        if (dataSeries == null || seriesColorMap == null) {
            return;
        }
        Color defaultColor = seriesColorMap.get(dataSeries.getSeriesName());
        dataSeries.setDefaultColor(defaultColor);
        // Series typed "areaMap" use the area conditions, and all other types use the point
        // conditions.
        boolean isCurrentSeriesArea = ComparatorUtils.equals(dataSeries.getChartType(), "areaMap");

        boolean haveCurrentSeriesCustomAreaAttr =  hasCustomCondition(isCurrentSeriesArea, haveCustomAreaAttr, havePointCustomAreaAttr);

        ConditionCollection currentSeriesAreaConditionCollection = condition(isCurrentSeriesArea, areaConditionCollection, pointConditionCollection);

        dealDataSeriesOtherAttr(dataSeries, haveCurrentSeriesCustomAreaAttr, currentSeriesAreaConditionCollection);

        int seriesSize = dataSeries.getDataPointCount();
        for(int i = 0; i < seriesSize; i++){
            VanChartDataPoint dataPoint = dataSeries.getDataPoint(i);
            dealDataPointOtherAttr(dataPoint, haveCurrentSeriesCustomAreaAttr, currentSeriesAreaConditionCollection, defaultColor,
                    dataSeries);
            // Only first-series points are descended into; other-series points get their
            // attributes but their subtrees are not visited.
            if (!isFirstSeries) {
                continue;
            }
            // Non-leaf first-series points recurse, so every drill level below gets colors and
            // conditions applied.
            if (dataPoint instanceof VanChartDrillMapDataPoint && !((VanChartDrillMapDataPoint) dataPoint).isLeaf()) {
                dealDrillMapDataPoint(isBottomData, (VanChartDrillMapDataPoint)dataPoint, haveCustomAreaAttr, havePointCustomAreaAttr,
                        areaConditionCollection, pointConditionCollection);
            }
        }
    }

    private  boolean hasCustomCondition(boolean isCurrentSeriesArea, boolean haveCustomAreaAttr, boolean havePointCustomAreaAttr){
        return isCurrentSeriesArea ? haveCustomAreaAttr : havePointCustomAreaAttr;
    }

    private ConditionCollection condition(boolean isCurrentSeriesArea, ConditionCollection areaConditionCollection, ConditionCollection pointConditionCollection){
        return isCurrentSeriesArea ? areaConditionCollection : pointConditionCollection;
    }

    /**
     * 获取默认数据
     * @return 默认数据
     */
    @Override
    public ChartData defaultChartData() {
        // Records that sample data is in use, and returns the shared static instances rather than
        // copies.
        useDefaultChartData = true;
        switch (getMapType()) {
            case AREA:
                return AREA_MAP_DATA;
            case POINT:
                return POINT_MAP_DATA;
            default:
                // A CUSTOM base type follows layer 1: a POINT first layer gets the point sample,
                // and an empty list or any other type gets the area sample.
                if (layerMapTypeList.size() > 0) {
                    return layerMapTypeList.get(0) == MapType.POINT ? POINT_MAP_DATA : AREA_MAP_DATA;
                } else {
                    return AREA_MAP_DATA;
                }
        }
    }

    public String getPlotID() {
        return VAN_CHART_DRILL_MAP_ID;
    }

    public boolean equals(Object o) {
        // Adds to the parent comparison the two layer lists, the drill tools and the drill-up
        // link.
        return o instanceof VanChartDrillMapPlot && super.equals(o)
                && ComparatorUtils.equals(((VanChartDrillMapPlot) o).getLayerLevelList(), getLayerLevelList())
                && ComparatorUtils.equals(((VanChartDrillMapPlot) o).getLayerMapTypeList(), getLayerMapTypeList())
                && ComparatorUtils.equals(((VanChartDrillMapPlot) o).getDrillMapTools(), getDrillMapTools())
                && ComparatorUtils.equals(((VanChartDrillMapPlot) o).getDrillUpHyperLink(), getDrillUpHyperLink());
    }

    @Override
    public int hashCode() {
        // Combines the layer lists, drill tools and per-level color map with the usual 31
        // multiplier, counting a null field as 0.
        int hashCode = layerMapTypeList != null ? layerMapTypeList.hashCode() : 0;
        hashCode = 31 * hashCode + (layerLevelList != null ? layerLevelList.hashCode() : 0);
        hashCode = 31 * hashCode + (drillMapTools != null ? drillMapTools.hashCode() : 0);
        hashCode = 31 * hashCode + (levelSeriesColor != null ? levelSeriesColor.hashCode() : 0);
        return hashCode;
    }

    public Object clone() throws CloneNotSupportedException {
        VanChartDrillMapPlot newPlot = (VanChartDrillMapPlot)super.clone();

        // New lists, so adding or removing layers on the clone leaves this plot's lists unchanged;
        // the enum constants themselves are shared.
        List<MapType> newlayerMapTypeList = new ArrayList<MapType>();
        for (MapType type : layerMapTypeList) {
            newlayerMapTypeList.add(type );
        }
        newPlot.setLayerMapTypeList(newlayerMapTypeList);

        List<ZoomLevel> newlayerLevelList = new ArrayList<ZoomLevel>();
        for (ZoomLevel zoomLevel : layerLevelList) {
            newlayerLevelList.add(zoomLevel);
        }
        newPlot.setLayerLevelList(newlayerLevelList);
        newPlot.setDrillMapTools((DrillMapTools)getDrillMapTools().clone());
        // The drill-up link is deep-cloned only when one is set; otherwise the clone keeps
        // whatever super.clone left.
        if (drillUpHyperLink != null) {
            newPlot.drillUpHyperLink = (NameJavaScriptGroup)drillUpHyperLink.clone();
        }
        return newPlot;
    }

    protected void readJavaScriptGroupXML(XMLableReader reader) {
        // A stored hyperlink group becomes the plot's general hot hyperlink.
        setHotHyperLink((NameJavaScriptGroup)reader.readXMLObject(new NameJavaScriptGroup()));
    }

    protected void readPlotXML(XMLableReader reader) {
        // The parent reads its own tags first; this method then handles only the drill-map child
        // tags.
        super.readPlotXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("layerMapTypeList")) {
                // Cleared before reading, so loading replaces the layer types instead of adding to
                // them.
                layerMapTypeList.clear();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String childName = reader.getTagName();
                            if (childName.equals("single")) {
                                // A missing type attribute defaults to AREA.
                                String typeString = reader.getAttrAsString("type", MapType.AREA.getStringType());
                                MapType type = MapType.parse(typeString);
                                layerMapTypeList.add(type);
                            }
                        }
                    }
                });
            } else if (tagName.equals("layerLevelList")) {
                // Cleared before reading, so loading replaces the zoom levels instead of adding to
                // them.
                layerLevelList.clear();
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        String childName = reader.getTagName();
                        if (childName.equals("single")) {
                            // A missing level attribute defaults to AUTO's ordinal; the stored
                            // number is turned back into a ZoomLevel by its position.
                            int levelInt = reader.getAttrAsInt("level", ZoomLevel.AUTO.ordinal());
                            ZoomLevel level = ZoomLevel.parseInt(levelInt);
                            layerLevelList.add(level);
                        }
                    }
                });
            } else if (tagName.equals("DrillMapTools")) {
                setDrillMapTools((DrillMapTools)reader.readXMLObject(new DrillMapTools()));
            } else if (ComparatorUtils.equals(tagName, "drillUpHyperLink")) {
                drillUpHyperLink = (NameJavaScriptGroup)reader.readXMLObject(new NameJavaScriptGroup());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Writes one "single" element per layer in list order; readPlotXML rebuilds the list in
        // that same order.
        writer.startTAG("layerMapTypeList");
        for (MapType type : layerMapTypeList) {
            writer.startTAG("single").attr("type", type.getStringType()).end();
        }
        writer.end();
        writer.startTAG("layerLevelList");
        for (ZoomLevel obj : layerLevelList) {
            // Zoom levels are saved by ordinal, so reordering the ZoomLevel constants would change
            // the meaning of files already saved.
            writer.startTAG("single").attr("level", obj.ordinal()).end();
        }
        writer.end();
        // No drill-up element is written when the link is null, so reading such a file leaves the
        // link unset.
        if (drillUpHyperLink != null) {
            writer.startTAG("drillUpHyperLink");
            drillUpHyperLink.writeXML(writer);
            writer.end();
        }
        // The tools write their own XML with no wrapping tag added here.
        drillMapTools.writeXML(writer);
    }

    /**
     * 所有层级的MapType
     * 如果有地图钻取，有多种点标
     * @return the value of MapType
     */
    @Override
    public MapType getAllLayersMapType() {
        // Only CUSTOM checks the layer types: AREA and POINT together give DRILL_CUSTOM, POINT
        // alone gives POINT, and AREA alone or no layers give AREA.
        switch (getMapType()){
            case CUSTOM:
                boolean containArea = false;
                boolean containPoint = false;
                for (MapType type : layerMapTypeList) {
                    containArea = containArea || (type == MapType.AREA);
                    containPoint = containPoint || (type == MapType.POINT);
                }
                if (containArea && containPoint) {
                    return MapType.DRILL_CUSTOM;
                }
                return containPoint ? MapType.POINT : MapType.AREA;
            default:
                return getMapType();
        }
    }

    @Override
    public HyperLinkPara[] hyperLinkParas() {
        // Drill maps offer the same hyperlink parameter set as plain maps.
        return HyperLinkParaHelper.MAP;
    }
}
