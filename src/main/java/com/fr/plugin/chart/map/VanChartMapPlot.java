/*
 * Builds map plots, where the map type decides whether area series, point series, line series or
 * all three (custom) are produced. The plot holds map settings: per-layer hyperlinks and condition
 * collections, GIS layer, zoom, view centre, marker type and null-value colour. createPlotGlyph
 * copies these onto a VanChartMapPlotGlyph, and addSeries2PlotGlyph turns
 * VanChartCustomMapChartData into data series. A data entry is kept only if its area name appears
 * in the loaded GeoJSON or its coordinates are numeric. dealFormula resolves a parameterised geo
 * URL into paramUrl, which install4PlotGlyph then prefers over geoUrl. defaultChartData raises a
 * flag that only the next install4PlotGlyph call passes on and then clears.
 */
package com.fr.plugin.chart.map;

import com.fr.base.BaseFormula;
import com.fr.base.FormulaBuilder;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageFileBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.decision.webservice.v10.map.geojson.MapDataType;
import com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.plugin.chart.ConfigHelper;
import com.fr.plugin.chart.ImageToJSONHelper;
import com.fr.plugin.chart.attr.VanChartLegend;
import com.fr.plugin.chart.attr.VanChartTitle;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.base.AttrBorderWithAlpha;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.GisLayer;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.base.ViewCenter;
import com.fr.plugin.chart.base.format.AttrTooltipAreaNameFormat;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.map.attr.AttrMapLabel;
import com.fr.plugin.chart.map.combine.VanChartCombineMapPlotGlyphInterface;
import com.fr.plugin.chart.map.combine.VanChartMapBubblePlotGlyph;
import com.fr.plugin.chart.map.combine.VanChartMapScatterPlotGlyph;
import com.fr.plugin.chart.map.data.MapAreaNameValue;
import com.fr.plugin.chart.map.data.VanChartCustomMapChartData;
import com.fr.plugin.chart.map.data.VanChartMapChartData;
import com.fr.plugin.chart.map.line.condition.AttrCurve;
import com.fr.plugin.chart.map.line.condition.AttrLineEffect;
import com.fr.plugin.chart.map.server.ChartGEOJSONHelper;
import com.fr.plugin.chart.map.server.CompatibleGEOJSONHelper;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.plugin.chart.range.VanChartRangeLegend;
import com.fr.plugin.chart.range.VanChartRangeLegendGlyph;
import com.fr.plugin.chart.type.MapLinkKeyType;
import com.fr.plugin.chart.type.MapMarkerType;
import com.fr.plugin.chart.type.MapType;
import com.fr.plugin.chart.type.ZoomLevel;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 地图对应的子图
 */
public class VanChartMapPlot extends VanChartPlot {
    /**
     * Returned by getPlotID; the two chart-type strings below are stamped on area and line series
     * by initDataSeries.
     */
    public static final String VAN_CHART_MAP_ID = "VanChartMapPlot";
    public static final String AREA_MAP_CHART_TYPE = "areaMap";
    public static final String LINE_MAP_CHART_TYPE = "lineMap";
    /**
     * Decides which series builders addSeries2PlotGlyph runs, which sample data defaultChartData
     * returns and which link getHotHyperLink returns.
     */
    private MapType mapType = MapType.AREA;

    /**
     * May contain a parameter segment that dealFormula resolves into paramUrl; readPlotXML
     * rewrites it through checkGEOUrl after loading.
     */
    private String geoUrl;
    private GisLayer gisLayer = new GisLayer();
    private ZoomLevel zoomLevel = ZoomLevel.AUTO;
    private ViewCenter viewCenter = new ViewCenter();
    private MapMarkerType mapMarkerType = MapMarkerType.DEFAULT;
    private ConditionCollection pointConditionCollection = new ConditionCollection();
    private ConditionCollection lineConditionCollection = new ConditionCollection();
    private NameJavaScriptGroup areaHotHyperLink;
    private NameJavaScriptGroup pointHotHyperLink;
    private NameJavaScriptGroup lineHotHyperLink;
    private DataProcessor lineMapDataProcessor = new NormalDataModel();

    /**
     * Light grey by default and handed to the glyph in install4PlotGlyph. readPlotXML sets it to
     * null when the saved attribute is absent, and writeXML then omits the attribute.
     */
    private Color nullValueColor = new Color(204, 204, 204);

    /**
     * Replaced by the names computed from the GeoJSON in addSeries2PlotGlyph, and only when that
     * GeoJSON loads. initDataSeries keeps an area-named entry only if its name is in this set, so
     * while it is still empty every area-named entry is dropped.
     */
    private Set<String> areaNameList = new HashSet<String>();

    /**
     * Set by defaultChartData, copied to the glyph and reset to false by install4PlotGlyph, so it
     * marks only the next glyph built.
     */
    protected boolean useDefaultChartData = false;
    /**
     * Filled by dealFormula when geoUrl holds a parameter and cleared otherwise; an empty value
     * makes install4PlotGlyph fall back to geoUrl.
     */
    private String paramUrl = "";

    /**
     * Sample data sets are static, so defaultChartData hands the same objects to every plot
     * instance.
     */
    private static VanChartCustomMapChartData AREA_MAP_DATA = new VanChartCustomMapChartData();
    private static VanChartCustomMapChartData POINT_MAP_DATA = new VanChartCustomMapChartData();
    private static VanChartCustomMapChartData CUSTOM_MAP_DATA = new VanChartCustomMapChartData();
    private static VanChartCustomMapChartData LINE_MAP_DATA = new VanChartCustomMapChartData();
    private static final String ID_MAP_VAN_CHART = "com.fr.vanchart.map";
    
    static {
        // Area samples name two regions with values 100 and 200, no coordinates and the
        // use-area-name flag set; the point samples below carry coordinates with the flag cleared.
        List<MapAreaNameValue> list = new ArrayList<MapAreaNameValue>();
        list.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), null, null, 100.0, true));
        list.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), null, null, 200.0, true));

        VanChartMapChartData chartData = new VanChartMapChartData();
        chartData.addSeries("sales", list);

        AREA_MAP_DATA.setAreaMapChartData(chartData);

        List<MapAreaNameValue> pointList = new ArrayList<MapAreaNameValue>();
        pointList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), 118.8586, 32.915, 100.0, false));
        pointList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), 87.8695, 31.6846, 200.0, false));

        VanChartMapChartData pointChartData = new VanChartMapChartData();
        pointChartData.addSeries("sales", pointList);

        POINT_MAP_DATA.setPointMapCartData(pointChartData);

        List<MapAreaNameValue> lineList = new ArrayList<MapAreaNameValue>();
        // Line entries carry a start name and coordinates, then an end name and coordinates, then
        // the value; the two lines run in opposite directions.
        lineList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), 118.8586, 32.915, Inter.getLocText("Fine-Engine_Chart_XiZang"), 87.8695, 31.6846, 100.0, false));
        lineList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), 87.8695, 31.6846, Inter.getLocText("Fine-Engine_Chart_JiangSu"), 118.8586, 32.915, 200.0, false));

        VanChartMapChartData lineChartData = new VanChartMapChartData();
        lineChartData.addSeries("sales", lineList);

        LINE_MAP_DATA.setLineMapChartData(lineChartData);

        // The custom sample carries all three layers at once, so one chart shows area, point and
        // line series together.
        List<MapAreaNameValue> customAreaList = new ArrayList<MapAreaNameValue>();
        customAreaList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), null, null, 100.0, true));
        customAreaList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), null, null, 200.0, true));

        VanChartMapChartData customAreaChartData = new VanChartMapChartData();
        customAreaChartData.addSeries("sales", customAreaList);

        CUSTOM_MAP_DATA.setAreaMapChartData(customAreaChartData);

        List<MapAreaNameValue> customPointList = new ArrayList<MapAreaNameValue>();
        customPointList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), 118.8586, 32.915, 100.0, false));
        customPointList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), 87.8695, 31.6846, 200.0, false));

        VanChartMapChartData customPointChartData = new VanChartMapChartData();
        customPointChartData.addSeries("sales", customPointList);

        CUSTOM_MAP_DATA.setPointMapCartData(customPointChartData);

        List<MapAreaNameValue> customLineList = new ArrayList<MapAreaNameValue>();
        VanChartMapChartData customLineChartData = new VanChartMapChartData();
        customLineList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_JiangSu"), 118.8586, 32.915, Inter.getLocText("Fine-Engine_Chart_XiZang"), 87.8695, 31.6846, 100.0, false));
        customLineList.add(new MapAreaNameValue(Inter.getLocText("Fine-Engine_Chart_XiZang"), 87.8695, 31.6846, Inter.getLocText("Fine-Engine_Chart_JiangSu"), 118.8586, 32.915, 200.0, false));

        customLineChartData.addSeries("sales", customLineList);

        CUSTOM_MAP_DATA.setLineMapChartData(customLineChartData);
    }

    /**
     * Handed to the glyph in createPlotGlyph; it is cloned in clone and written under its own tag
     * in writeXML.
     */
    public DataProcessor getLineMapDataProcessor() {
        return this.lineMapDataProcessor;
    }

    public void setLineMapDataProcessor(DataProcessor lineMapDataProcessor) {
        this.lineMapDataProcessor = lineMapDataProcessor;
    }

    /**
     * With per-layer links enabled, the link of the layer matching the map type is returned. A
     * custom map has three layers and no single link, so it yields null; callers needing a layer
     * use getHotHyperLink(String).
     */
    @Override
    public NameJavaScriptGroup getHotHyperLink() {
        if(useDiffHyperLink()) {
            switch (getMapType()) {
                case POINT:
                    return pointHotHyperLink;
                case LINE:
                    return lineHotHyperLink;
                case AREA:
                    return areaHotHyperLink;
                case CUSTOM:
                    return null;
            }
            // Reached only for a MapType constant not listed above, which falls back to the area
            // link.
            return areaHotHyperLink;
        } else {
            return super.getHotHyperLink();
        }
    }

    /**
     * Returns true here, so getHotHyperLink picks a per-layer link; an override returning false
     * makes it use the single link of the superclass.
     */
    protected boolean useDiffHyperLink() {
        return true;
    }

    public NameJavaScriptGroup getAreaHotHyperLink() {
        return areaHotHyperLink;
    }

    public NameJavaScriptGroup getPointHotHyperLink() {
        return pointHotHyperLink;
    }

    public NameJavaScriptGroup getLineHotHyperLink() {
        return lineHotHyperLink;
    }

    public void setAreaHotHyperLink(NameJavaScriptGroup areaHotHyperLink) {
        this.areaHotHyperLink = areaHotHyperLink;
    }

    public void setPointHotHyperLink(NameJavaScriptGroup pointHotHyperLink) {
        this.pointHotHyperLink = pointHotHyperLink;
    }

    public void setLineHotHyperLink(NameJavaScriptGroup lineHotHyperLink) {
        this.lineHotHyperLink = lineHotHyperLink;
    }

    public GisLayer getGisLayer() {
        return gisLayer;
    }

    public void setGisLayer(GisLayer gisLayer) {
        this.gisLayer = gisLayer;
    }

    public Color getNullValueColor() {
        return nullValueColor;
    }

    public void setNullValueColor(Color nullValueColor) {
        this.nullValueColor = nullValueColor;
    }

    public ConditionCollection getPointConditionCollection() {
        return pointConditionCollection;
    }

    public void setPointConditionCollection(ConditionCollection conditionCollection) {
        this.pointConditionCollection = conditionCollection;
    }

    public ConditionCollection getLineConditionCollection() {
        return lineConditionCollection;
    }

    public void setLineConditionCollection(ConditionCollection lineConditionCollection) {
        this.lineConditionCollection = lineConditionCollection;
    }

    public MapMarkerType getMapMarkerType() {
        return mapMarkerType;
    }

    public void setMapMarkerType(MapMarkerType mapMarkerType) {
        this.mapMarkerType = mapMarkerType;
    }

    public ViewCenter getViewCenter() {
        return viewCenter;
    }

    public void setViewCenter(ViewCenter viewCenter) {
        this.viewCenter = viewCenter;
    }

    public ZoomLevel getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(ZoomLevel zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getGeoUrl() {
        return geoUrl;
    }

    public void setGeoUrl(String geoUrl) {
        this.geoUrl = geoUrl;
    }

    public MapType getMapType() {
        return mapType;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    /**
     * A plot built without an argument is an area map.
     */
    public VanChartMapPlot() {
        this(MapType.AREA);
    }

    public VanChartMapPlot(MapType type) {
        this.mapType = type;
    }

    /**
     * Map legends are range legends, drawn on a white background with radius-2 corners and a
     * shadow.
     */
    @Override
    protected VanChartLegend initLegend() {
        VanChartRangeLegend legend = new VanChartRangeLegend();
        legend.setBackground(ColorBackground.getInstance(Color.WHITE));
        legend.setRoundRadius(2);
        legend.setShadow(true);
        return legend;
    }

    /**
     * The detail type is the map type's ordinal, so reordering MapType constants changes the value
     * reported here.
     */
    @Override
    public int getDetailType() {
        return getMapType().ordinal();
    }

    /**
     * The default title is hidden and sits on a white background at 75% opacity.
     */
    @Override
    public VanChartTitle getDefaultTitle() {
        VanChartTitle title = new VanChartTitle();
        title.setTitleVisible(false);
        title.setAlpha(0.75f);
        title.setBackground(ColorBackground.getInstance(Color.WHITE));
        return title;
    }

    @Override
    public AttrTooltip getDefaultAttrTooltip() {
        return ConfigHelper.getMapDefaultTooltip();
    }

    /**
     * Tooltip used on refresh: the category slot shows the area name, and the series, value,
     * category and changed-value parts are all enabled for multiple series.
     */
    @Override
    public AttrTooltip getDefaultRefreshAttrTooltip() {
        AttrTooltip tooltip = new AttrTooltip();
        tooltip.getContent().setCategoryFormat(new AttrTooltipAreaNameFormat());
        tooltip.getContent().getSeriesFormat().setEnable(true);
        tooltip.getContent().getValueFormat().setEnable(true);
        tooltip.getContent().getCategoryFormat().setEnable(true);
        tooltip.getContent().getChangedValueFormat().setEnable(true);
        tooltip.setShowMutiSeries(true);
        return tooltip;
    }

    @Override
    public AttrLabel getDefaultAttrLabel() {
        return ConfigHelper.getMapDefaultLabel();
    }

    /**
     * At series level only alpha, background, marker and bubble conditions are applied.
     */
    @Override
    protected void dealDataSeriesCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        dealDataSeriesAttrAlphaCustomCondition(series, conditionCollection);
        dealDataSeriesAttrBackgroundCustomCondition(series, conditionCollection);
        dealDataSeriesAttrMarkerCustomCondition(series, conditionCollection);
        dealDataSeriesAttrBubbleCustomCondition(series, conditionCollection);
    }

    /**
     * Besides the shared point conditions, map points receive border-with-alpha, curve and
     * line-effect settings through the helpers below.
     */
    @Override
    protected void dealDataPointCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries parentSeries) {
        dealDataPointAttrFloatColorCustomCondition(point, conditionCollection);
        dealDataPointAttrTooltipCustomCondition(point, conditionCollection);
        dealDataPointAttrLabelCustomCondition(point, conditionCollection);
        dealDataPointAttrBackgroundCustomCondition(point, conditionCollection);
        dealDataPointAttrAlphaCustomCondition(point, conditionCollection);
        dealDataPointAttrBorderWithAlphaCustomCondition(point, conditionCollection);
        dealDataPointAttrMarkerCustomCondition(point, conditionCollection);
        dealDataPointAttrBubbleCustomCondition(point, conditionCollection, parentSeries);
        dealDataPointAttrEffectCustomCondition(point, conditionCollection);
        dealDataPointAttrCurveCustomCondition(point, conditionCollection);
        dealDataPointAttrLineEffectCustomCondition(point, conditionCollection);
    }

    /**
     * The cast holds for points built by createDataPoint, which returns VanChartMapDataPoint. The
     * lookup result is stored as returned.
     */
    private void dealDataPointAttrLineEffectCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        AttrLineEffect attrLineEffect = conditionCollection.getCustomDataSeriesCondition(AttrLineEffect.class, point);
        ((VanChartMapDataPoint) point).setAttrLineEffect(attrLineEffect);
    }

    /**
     * As for line effects, the curve condition matched for this point is stored on it directly.
     */
    private void dealDataPointAttrCurveCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        AttrCurve attrCurve = conditionCollection.getCustomDataSeriesCondition(AttrCurve.class, point);
        ((VanChartMapDataPoint) point).setAttrCurve(attrCurve);
    }

    /**
     * The matched border-with-alpha condition replaces the point's border.
     */
    private void dealDataPointAttrBorderWithAlphaCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        AttrBorderWithAlpha borderWithAlpha = conditionCollection.getCustomDataSeriesCondition(AttrBorderWithAlpha.class, point);
        point.setBorder(borderWithAlpha);
    }

    /**
     * Links, point conditions and the line data processor are copied here; install4PlotGlyph
     * copies the remaining map settings and then defers to the superclass.
     */
    @Override
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        VanChartMapPlotGlyph plotGlyph = new VanChartMapPlotGlyph();
        plotGlyph.setAreaHotHyperLink(getAreaHotHyperLink());
        plotGlyph.setPointHotHyperLink(getPointHotHyperLink());
        plotGlyph.setLineHotHyperLink(getLineHotHyperLink());

        plotGlyph.setPointConditionCollection(getPointConditionCollection());
        plotGlyph.setLineMapDataProcessor(getLineMapDataProcessor());

        install4PlotGlyph(plotGlyph, chartData);
        return plotGlyph;
    }

    /**
     * Parses a layer key: area and line keys get their own links, and every other key, the point
     * key included, gets the point link.
     */
    @Override
    public NameJavaScriptGroup getHotHyperLink(String linkKey) {
        MapLinkKeyType mapLinkKeyType = MapLinkKeyType.parse(linkKey);
        switch (mapLinkKeyType){
            case AREA:
                return getAreaHotHyperLink();
            case LINE:
                return getLineHotHyperLink();
            default:
                return getPointHotHyperLink();
        }
    }

    /**
     * When both glyphs are the map and range kinds, the range legend glyph is linked into the map
     * glyph; otherwise the legend is returned unchanged.
     */
    @Override
    public VanChartLegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        VanChartLegendGlyph legend = super.createLegendGlyph(plotGlyph);

        if(plotGlyph instanceof VanChartMapPlotGlyph && legend instanceof VanChartRangeLegendGlyph) {
            VanChartRangeLegendGlyph rangeLegendGlyph = (VanChartRangeLegendGlyph) legend;
            ((VanChartMapPlotGlyph)plotGlyph).setRangeLegendGlyph(rangeLegendGlyph);
        }

        return legend;
    }

    /**
     * The map fields, the geo URL among them, are set before the superclass call;
     * addSeries2PlotGlyph reads the geo URL back from the glyph.
     */
    public void install4PlotGlyph(VanChartMapPlotGlyph plotGlyph, ChartData chartData) {
        plotGlyph.setMapType(getMapType());
        // A resolved parameter URL wins over the stored geoUrl; an empty paramUrl means no
        // parameter was resolved.
        plotGlyph.setGeoUrl(StringUtils.isEmpty(paramUrl) ? getGeoUrl() : paramUrl);
        plotGlyph.setGisLayer(getGisLayer());
        plotGlyph.setViewCenter(getViewCenter());
        plotGlyph.setZoomLevel(getZoomLevel());
        plotGlyph.setMapMarkerType(getMapMarkerType());
        plotGlyph.setNullValueColor(getNullValueColor());
        plotGlyph.setUseDefaultChartData(useDefaultChartData);
        super.install4PlotGlyph(plotGlyph, chartData);
        // Cleared after use so that only the glyph built right after defaultChartData is flagged.
        useDefaultChartData = false;
    }

    /**
     * Point and line maps both load point GeoJSON, area maps load area GeoJSON, and custom maps
     * use the general loader.
     */
    private JSONMapper getGeoJSON(String geoURL) {
        switch (this.mapType) {
            case POINT:
                return CompatibleGEOJSONHelper.getPointGeoJSON(geoURL);
            case LINE:
                return CompatibleGEOJSONHelper.getPointGeoJSON(geoURL);
            case AREA:
                return CompatibleGEOJSONHelper.getAreaGeoJSON(geoURL);
            case CUSTOM:
            default:
                return CompatibleGEOJSONHelper.getGeoJSON(geoURL);
        }
    }

    /**
     * Only VanChartCustomMapChartData is handled; any other data adds no series. For a custom map
     * with areas [a, b], points [b, c] and lines [d], four colours are made. Area series take
     * slots 0 and 1, point b reuses slot 1, c takes 2 and line d takes 3. Plot-wide indexes run 0
     * and 1 for areas, 2 and 3 for points, and 4 for the line.
     */
    @Override
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData data) {
        if(data != null && data instanceof VanChartCustomMapChartData) {
            JSONMapper geoJSON = getGeoJSON(((VanChartMapPlotGlyph) plotGlyph).getGeoUrl());

            if (geoJSON != null) {
                //区域名称
                areaNameList = geoJSON.calculateAreaNames();
            }

            VanChartCustomMapChartData chartData = (VanChartCustomMapChartData)data;

            Map<String, Integer> seriesNameAndIndexList = new HashMap<String, Integer>();
            Map<String, List<VanChartDataSeries>> seriesNameAndSeriesList = new LinkedHashMap<String, List<VanChartDataSeries>>();

            List areaSeriesNameList = chartData.getAreaSeriesNameList();
            // The three counts size the colour array, one colour per series name entry across all
            // kinds, even when the map type builds only one kind.
            int areaCount = areaSeriesNameList == null ? 0 : areaSeriesNameList.size();
            List pointSeriesNameList = chartData.getPointSeriesNameList();
            int pointCount = pointSeriesNameList == null ? 0 : pointSeriesNameList.size();
            List lineSeriesNameList = chartData.getLineSeriesNameList();
            int lineCount = lineSeriesNameList == null ? 0 : lineSeriesNameList.size();

            Color[] colorArray = ChartBaseUtils.createFillColorArray(getPlotFillStyle(), areaCount + pointCount + lineCount);
            // 点地图的子图，只在点地图和自定义地图中创建
            VanChartCombineMapPlotGlyphInterface pointMapPlotGlyph = null;
            switch (this.mapType) {
                case POINT:
                    // Point and line maps start their offsets at 0 because no area series come
                    // before them.
                    pointMapPlotGlyph = addPointMapSeries(chartData, plotGlyph, seriesNameAndIndexList, colorArray, 0, seriesNameAndSeriesList);
                    break;
                case LINE:
                    addLineMapSeries(chartData, plotGlyph, seriesNameAndIndexList, colorArray, 0, seriesNameAndSeriesList);
                    break;
                case AREA:
                    addAreaMapSeries(chartData, plotGlyph, seriesNameAndIndexList, colorArray, seriesNameAndSeriesList);
                    break;
                case CUSTOM:
                    addAreaMapSeries(chartData, plotGlyph, seriesNameAndIndexList, colorArray, seriesNameAndSeriesList);
                    // In a custom map the area series come first and take indexes 0 to
                    // areaCount-1, so the point and line series are offset past them.
                    pointMapPlotGlyph = addPointMapSeries(chartData, plotGlyph, seriesNameAndIndexList, colorArray, areaCount, seriesNameAndSeriesList);
                    addLineMapSeries(chartData, plotGlyph, seriesNameAndIndexList, colorArray, areaCount + pointCount, seriesNameAndSeriesList);
                    break;
            }
            // The glyph receives the name-to-colour-slot map, the name-to-series map and the point
            // sub-glyph, which is null for area and line maps.
            if(plotGlyph != null && plotGlyph instanceof VanChartMapPlotGlyph){
                ((VanChartMapPlotGlyph) plotGlyph).setSeriesNameAndIndexMap(seriesNameAndIndexList);
                ((VanChartMapPlotGlyph) plotGlyph).setSeriesNameAndSeriesListMap(seriesNameAndSeriesList);
                ((VanChartMapPlotGlyph) plotGlyph).setPointMapPlotGlyph(pointMapPlotGlyph);
            }
        }
    }

    /**
     * Area series use the plot's main condition collection; filtering is switched on once that
     * collection holds any condition. Because area series are built first, each takes colour slot
     * i and plot index i.
     */
    private void addAreaMapSeries(VanChartCustomMapChartData chartData, VanChartPlotGlyph plotGlyph, Map<String, Integer> seriesNameAndIndexList, Color[] colorArray, Map<String, List<VanChartDataSeries>> seriesNameAndSeriesList) {
        ConditionCollection areaMapConditionCollection = getConditionCollection();
        boolean areaMapUseFilter = areaMapConditionCollection.getConditionAttrSize() > 0;
        List areaSeriesNameList = chartData.getAreaSeriesNameList();
        int areaCount = areaSeriesNameList.size();
        for (int i = 0; i < areaCount; i++) {
            Object series = areaSeriesNameList.get(i);
            String seriesName = Utils.objectToString(series);
            List<MapAreaNameValue> areaMapData = chartData.getAreaSeries(series);
            // A repeated area series name overwrites its slot with the later index.
            seriesNameAndIndexList.put(seriesName, i);
            VanChartDataSeries areaMapDataSeries = initDataSeries(AREA_MAP_CHART_TYPE, i, i, seriesName, colorArray[i], areaMapData, plotGlyph, areaMapConditionCollection, areaMapUseFilter);
            addSeries2Map(seriesName, areaMapDataSeries, seriesNameAndSeriesList);
        }
    }

    /**
     * The series index is offset by areaCount to be unique across the plot, while the seriesIndex
     * given to points counts only within the point layer. The colour comes from the name's slot.
     */
    private VanChartCombineMapPlotGlyphInterface addPointMapSeries(VanChartCustomMapChartData chartData, VanChartPlotGlyph plotGlyph, Map<String, Integer> seriesNameAndIndexList, Color[] colorArray, int areaCount, Map<String, List<VanChartDataSeries>> seriesNameAndSeriesList) {
        ConditionCollection pointMapConditionCollection = getPointConditionCollection();
        boolean pointMapUseFilter = pointMapConditionCollection.getConditionAttrSize() > 0;
        List pointSeriesNameList = chartData.getPointSeriesNameList();
        int pointCount = pointSeriesNameList.size();

        // A new point sub-glyph is made on each call, and making it also rewrites the label and
        // marker in the main condition collection's default attribute.
        VanChartCombineMapPlotGlyphInterface pointMapPlotGlyph = createPointMapPlotGlyph();
        String mapTypeString = getPointMapChartType();
        for (int i = 0; i < pointCount; i++) {
            Object pointSeries = pointSeriesNameList.get(i);
            String seriesName = Utils.objectToString(pointSeries);
            List mapAreaNameValueList = chartData.getPointSeries(pointSeries);

            if(!seriesNameAndIndexList.containsKey(seriesName)){
                // A point series name not yet seen takes the next free slot, which is the current
                // map size.
                seriesNameAndIndexList.put(seriesName, seriesNameAndIndexList.size());
            }
            VanChartDataSeries series = initDataSeries(mapTypeString, i + areaCount, i, seriesName, colorArray[seriesNameAndIndexList.get(seriesName)], mapAreaNameValueList, plotGlyph, pointMapConditionCollection, pointMapUseFilter);
            addSeries2Map(seriesName, series, seriesNameAndSeriesList);
            pointMapPlotGlyph.addSeries(series);
        }
        return pointMapPlotGlyph;
    }

    /**
     * Line series use the line condition collection, and their plot index is offset past every
     * area and point series.
     */
    private void addLineMapSeries(VanChartCustomMapChartData chartData, VanChartPlotGlyph plotGlyph, Map<String, Integer> seriesNameAndIndexList, Color[] colorArray, int areaAndPointCount, Map<String, List<VanChartDataSeries>> seriesNameAndSeriesList) {
        ConditionCollection lineMapConditionCollection = getLineConditionCollection();
        boolean lineMapUseFilter = lineMapConditionCollection.getConditionAttrSize() > 0;
        List lineSeriesNameList = chartData.getLineSeriesNameList();
        int lineCount = lineSeriesNameList.size();
        for (int i = 0; i < lineCount; i++) {
            Object lineSeries = lineSeriesNameList.get(i);
            String seriesName = Utils.objectToString(lineSeries);
            List mapLineAreaNameValueList = chartData.getLineSeries(lineSeries);
            // As for point series, a name already registered reuses that series' colour slot and a
            // new name takes the next slot.
            if (!seriesNameAndIndexList.containsKey(seriesName)) {
                seriesNameAndIndexList.put(seriesName, seriesNameAndIndexList.size());
            }
            VanChartDataSeries series = initDataSeries(LINE_MAP_CHART_TYPE, i + areaAndPointCount, i, seriesName, colorArray[seriesNameAndIndexList.get(seriesName)], mapLineAreaNameValueList, plotGlyph, lineMapConditionCollection, lineMapUseFilter);
            addSeries2Map(seriesName, series, seriesNameAndSeriesList);
        }
    }

    /**
     * The marker type's JSON string serves as the chart type of point series.
     */
    protected String getPointMapChartType() {
        return this.getMapMarkerType().getJSONString();
    }

    /**
     * Bubble markers get a bubble sub-glyph and every other marker type gets a scatter sub-glyph.
     * Each is set up with the shared defaults before its default marker is replaced.
     */
    protected VanChartCombineMapPlotGlyphInterface createPointMapPlotGlyph() {
        switch (this.mapMarkerType) {
            case BUBBLE:
                VanChartMapBubblePlotGlyph bubblePlotGlyph = new VanChartMapBubblePlotGlyph();
                initDefaultPointPlotGlyphAttr(bubblePlotGlyph);
                initDefaultMarker();
                return bubblePlotGlyph;
            case DEFAULT:
            default:
                VanChartMapScatterPlotGlyph scatterPlotGlyph = new VanChartMapScatterPlotGlyph();
                initDefaultPointPlotGlyphAttr(scatterPlotGlyph);
                initDefaultMarker();
                return scatterPlotGlyph;
        }
    }

    /**
     * The sub-glyph shares the plot's condition collection and fill style. In the default
     * attribute, any plain label is removed and the point label of the map label is added, taken
     * from a fresh AttrMapLabel when none exists.
     */
    private void initDefaultPointPlotGlyphAttr(VanChartPlotGlyph plotGlyph) {
        plotGlyph.setConditionCollection(getConditionCollection());
        plotGlyph.setGeneralInfo(this);
        plotGlyph.setPlotFillStyle(getPlotFillStyle());
        ConditionAttr attr = getConditionCollection().getDefaultAttr();
        AttrMapLabel mapLabel = attr.getExisted(AttrMapLabel.class);
        if (mapLabel == null) {
            mapLabel = new AttrMapLabel();
        }
        AttrLabel attrLabel = attr.getExisted(AttrLabel.class);
        if (attrLabel != null) {
            attr.remove(attrLabel);
        }
        attr.addDataSeriesCondition(mapLabel.getPointLabel());
    }

    /**
     * Bubble points get a circle marker. Default points get no shape but an image background of 26
     * by 42 with layout 2, not marked common; any other marker type leaves the fresh marker
     * untouched.
     */
    private void initDefaultMarker() {
        switch (this.mapMarkerType) {
            case BUBBLE:
                createDefaultMarker().setMarkerType(MarkerType.MARKER_CIRCLE);
                break;
            case DEFAULT:
                VanChartAttrMarker marker = createDefaultMarker();
                marker.setCommon(false);
                marker.setMarkerType(MarkerType.MARKER_NULL);
                ImageFileBackground imgBackground = new ImageFileBackground(ImageToJSONHelper.getPointMapImage());
                imgBackground.setLayout(2);
                marker.setImageBackground(imgBackground);
                marker.setWidth(26);
                marker.setHeight(42);
        }
    }

    /**
     * Any marker already in the default attribute is removed and replaced by a new one, so marker
     * settings there do not survive a rebuild of the point layer.
     */
    private VanChartAttrMarker createDefaultMarker() {
        ConditionAttr attr = getConditionCollection().getDefaultAttr();
        VanChartAttrMarker marker = attr.getExisted(VanChartAttrMarker.class);
        if (marker != null) {
            attr.remove(marker);
        }
        marker = new VanChartAttrMarker();
        attr.addDataSeriesCondition(marker);
        return marker;
    }

    /**
     * Groups series by name. The LinkedHashMap keeps names in first-seen order, and in a custom
     * map a name used by both an area and a point series maps to a list of two.
     */
    private void addSeries2Map(String seriesName, VanChartDataSeries series, Map<String, List<VanChartDataSeries>> seriesNameAndSeriesList) {
        List<VanChartDataSeries> list = seriesNameAndSeriesList.get(seriesName);
        if (list == null) {
            list = new ArrayList<VanChartDataSeries>();
            seriesNameAndSeriesList.put(seriesName, list);
        }
        list.add(series);
    }

    /**
     * index is the plot-wide series number and seriesIndex the number within this layer. The
     * series is added to the glyph first and its attributes are filled in after.
     */
    private VanChartDataSeries initDataSeries(String mapType, int index, int seriesIndex, String seriesName, Color color, List<MapAreaNameValue> mapAreaNameValueList,
                                              VanChartPlotGlyph plotGlyph, ConditionCollection conditionCollection, boolean useFilter) {
        VanChartDataSeries dataSeries = createDataSeries(index);
        plotGlyph.addSeries(dataSeries);
        dataSeries.setChartType(mapType);
        dataSeries.setSeriesName(seriesName);
        dataSeries.setDefaultColor(color);

        dealDataSeriesOtherAttr(dataSeries, useFilter, conditionCollection);

        // An entry becomes a point only when its area name is in areaNameList (area-named entries)
        // or both its longitude and latitude read as numbers. For example, 118.8586 and 32.915
        // pass, while a name missing from the GeoJSON is dropped, so a series can end up with no
        // points.
        for(MapAreaNameValue mapAreaNameValue : mapAreaNameValueList){
            String areaName = Utils.objectToString(mapAreaNameValue.getAreaName());
            boolean useAreaName = mapAreaNameValue.isUseAreaName();
            if((useAreaName && areaNameList.contains(areaName))
                    || (!useAreaName && StableUtils.isNumber(Utils.objectToString(mapAreaNameValue.getLongitude())) && StableUtils.isNumber(Utils.objectToString(mapAreaNameValue.getLatitude())))){
                VanChartMapDataPoint vanChartDataPoint = createDataPoint();
                dataSeries.addDataPoint(vanChartDataPoint);
                vanChartDataPoint.setSeriesName(seriesName);
                vanChartDataPoint.setSeriesIndex(seriesIndex);

                this.initMapPointAreaNameAndValue(mapType, mapAreaNameValue, areaName, vanChartDataPoint);
                // Point-level conditions are applied after the point's name and value are set,
                // with the series colour as the fallback.
                dealDataPointOtherAttr(vanChartDataPoint, useFilter, conditionCollection, color, dataSeries);
            }
        }

        return dataSeries;
    }

    /**
     * The entry is rebuilt with the normalised area name and the four coordinates as doubles,
     * keeping the raw value and flag. The point is always marked non-null and tagged with the
     * series chart type.
     */
    protected void initMapPointAreaNameAndValue(String mapType, MapAreaNameValue mapAreaNameValue, String areaName, VanChartMapDataPoint vanChartDataPoint) {
        Object value = mapAreaNameValue.getValue();
        Object lon = mapAreaNameValue.getLongitude();
        Object lat = mapAreaNameValue.getLatitude();
        String endAreaName = Utils.objectToString((mapAreaNameValue.getEndAreaName()));
        Object endLon = mapAreaNameValue.getEndLongitude();
        Object endLat = mapAreaNameValue.getEndLatitude();

        Number lonNumber = Utils.objectToNumber(lon, false);
        Number latNumber = Utils.objectToNumber(lat, false);
        Number endLongitudeNumber = Utils.objectToNumber(endLon, false);
        Number endLatitudeNumber = Utils.objectToNumber(endLat, false);

        vanChartDataPoint.setValueIsNull(false);
        vanChartDataPoint.setChartType(mapType);
        vanChartDataPoint.setMapAreaNameValue(new MapAreaNameValue(areaName, lonNumber.doubleValue(), latNumber.doubleValue(), endAreaName, endLongitudeNumber.doubleValue(), endLatitudeNumber.doubleValue(), value, mapAreaNameValue.isUseAreaName()));
    }

    /**
     * Map series need map points so the curve and line-effect settings can be stored on them.
     */
    @Override
    protected VanChartMapDataPoint createDataPoint() {
        return new VanChartMapDataPoint();
    }

    /**
     * The null checks cover collections left null by readConditionCollection when their saved
     * element had no child. For a parameter URL, the parameter name is read from it and evaluated
     * as a formula. The segment made by joining the PARAM type string and that name is then
     * replaced by the result, and completeJSONName adjusts the outcome. Otherwise paramUrl is
     * cleared so an earlier value is not reused.
     */
    @Override
    public void dealFormula(FormulaProcessor formulaProcessor) {
        super.dealFormula(formulaProcessor);
        if (pointConditionCollection != null) {
            pointConditionCollection.dealFormula(formulaProcessor);
        }
        if (lineConditionCollection != null) {
            lineConditionCollection.dealFormula(formulaProcessor);
        }
        String geoURL = getGeoUrl();
        if (CompatibleGEOJSONHelper.isParamURL(geoURL)) {
            String geoJSONParamName = ChartGEOJSONHelper.getPresentNameWithPath(geoURL);
            BaseFormula formula = createParamFormula(geoJSONParamName);
            formulaProcessor.dealWith(formula);
            paramUrl = geoURL.replace(StableUtils.pathJoin(new String[]{MapDataType.PARAM.getStringType(), geoJSONParamName}), Utils.objectToString(formula.getResult()));
            paramUrl = CompatibleGEOJSONHelper.completeJSONName(paramUrl);
        } else {
            paramUrl = "";
        }
    }

    /**
     * The leading dollar sign makes the formula a reference to the report parameter of that name.
     */
    private BaseFormula createParamFormula(String geoJSONParamName) {
        return BaseFormula.createFormulaBuilder().build("$" + geoJSONParamName);
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_MAP_ID;
    }

    /**
     * accept matches this exact class only, while matchPlotType below also accepts subclasses.
     */
    @Override
    public boolean accept(Class<? extends Plot> plot) {
        return ComparatorUtils.equals(plot, VanChartMapPlot.class);
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        return plot instanceof VanChartMapPlot;
    }

    /**
     * Raises the flag for the next install4PlotGlyph. An area map, and any map type not listed,
     * gets the area sample.
     */
    @Override
    public ChartData defaultChartData() {
        useDefaultChartData = true;
        switch (this.mapType) {
            case POINT:
                return POINT_MAP_DATA;
            case LINE:
                return LINE_MAP_DATA;
            case AREA:
            default:
                return AREA_MAP_DATA;
            case CUSTOM:
                return CUSTOM_MAP_DATA;
        }
    }

    /**
     * paramUrl, areaNameList and useDefaultChartData are not compared, as they are working state
     * rather than settings.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VanChartMapPlot
                && super.equals(obj)
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getMapType(), this.getMapType())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getGeoUrl(), this.getGeoUrl())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getGisLayer(), this.getGisLayer())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getZoomLevel(), this.getZoomLevel())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getViewCenter(), this.getViewCenter())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getMapMarkerType(), this.getMapMarkerType())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getPointConditionCollection(), this.getPointConditionCollection())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getLineConditionCollection(), this.getLineConditionCollection())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getNullValueColor(), this.getNullValueColor())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getAreaHotHyperLink(), this.getAreaHotHyperLink())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getPointHotHyperLink(), this.getPointHotHyperLink())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getLineHotHyperLink(), this.getLineHotHyperLink())
                && ComparatorUtils.equals(((VanChartMapPlot) obj).getLineMapDataProcessor(), this.getLineMapDataProcessor());
    }

    /**
     * GIS layer, view centre, both condition collections, non-null links and the data processor
     * are cloned. The enums and the Color are shared, since both are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        VanChartMapPlot map = (VanChartMapPlot) super.clone();
        map.setMapType(this.getMapType());
        map.setGeoUrl(this.getGeoUrl());
        map.setGisLayer((GisLayer) this.getGisLayer().clone());
        map.setZoomLevel(this.getZoomLevel());
        map.setViewCenter((ViewCenter) this.getViewCenter().clone());
        map.setMapMarkerType(this.getMapMarkerType());
        map.setPointConditionCollection((ConditionCollection) this.getPointConditionCollection().clone());
        map.setLineConditionCollection((ConditionCollection) this.getLineConditionCollection().clone());
        map.setNullValueColor(this.getNullValueColor());
        if (this.getAreaHotHyperLink() != null) {
            map.setAreaHotHyperLink((NameJavaScriptGroup) this.getAreaHotHyperLink().clone());
        }
        if (this.getPointHotHyperLink() != null) {
            map.setPointHotHyperLink((NameJavaScriptGroup) this.getPointHotHyperLink().clone());
        }
        if (this.getLineHotHyperLink() != null) {
            map.setLineHotHyperLink((NameJavaScriptGroup) this.getLineHotHyperLink().clone());
        }

        map.setLineMapDataProcessor((DataProcessor) this.getLineMapDataProcessor().clone());

        return map;
    }

    /**
     * String.replace swaps every occurrence of the substring, not just the first. readPlotXML
     * defaults geoUrl to an empty string, so the value here is not null when reached from there.
     */
    private void checkGEOUrl() {
        String url = getGeoUrl();
        url = url.replace("resources", "assets");
        setGeoUrl(url);
    }

    /**
     * The superclass reads its own children first; then each map child tag is matched by name.
     * Missing attributes fall back to zoom ordinal 0, the DEFAULT marker ordinal and a null
     * colour.
     */
    @Override
    protected void readPlotXML(final XMLableReader reader) {
        super.readPlotXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("VanChartMapPlotAttr")) {
                this.setMapType(MapType.parse(reader.getAttrAsString("mapType", "")));
                this.setGeoUrl(reader.getAttrAsString("geourl", ""));
                checkGEOUrl();
                this.setZoomLevel(ZoomLevel.parseInt(reader.getAttrAsInt("zoomlevel", 0)));
                this.setMapMarkerType(MapMarkerType.parseInt(reader.getAttrAsInt("mapmarkertype", MapMarkerType.DEFAULT.ordinal())));
                this.setNullValueColor(reader.getAttrAsColor("nullvaluecolor", null));
            } else if (tagName.equals("GisLayer")) {
                setGisLayer(((GisLayer) reader.readXMLObject(new GisLayer())));
            } else if (tagName.equals("ViewCenter")) {
                setViewCenter(((ViewCenter) reader.readXMLObject(new ViewCenter())));
            } else if (tagName.equals("pointConditionCollection")) {
                setPointConditionCollection(readConditionCollection(reader));
            } else if (tagName.equals("lineConditionCollection")) {
                setLineConditionCollection(readConditionCollection(reader));
            } else if (tagName.equals("pointHotHyperLink")) {
                this.setPointHotHyperLink(readHotHyperLink(reader));
            } else if (tagName.equals("lineHotHyperLink")) {
                this.setLineHotHyperLink(readHotHyperLink(reader));
            } else if (tagName.equals("areaHotHyperLink")) {
                this.setAreaHotHyperLink(readHotHyperLink(reader));
            } else if (tagName.equals("lineMapDataProcessor")) {
                // The processor sits one level down inside the lineMapDataProcessor element,
                // matching how writeXML wraps it.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader childReader) {
                        if(childReader.isChildNode()){
                            setLineMapDataProcessor((DataProcessor) GeneralXMLTools.readXMLable(reader));
                        }
                    }
                });
            }
        }
    }

    /**
     * One saved link group is given to the layer matching the map type in force when it is read.
     * For a custom map the same group object goes to all three layers, so editing one edits all.
     */
    @Override
    protected void readJavaScriptGroupXML(XMLableReader reader) {
        NameJavaScriptGroup group = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
        if (this.getAllLayersMapType().equals(MapType.POINT)) {
            this.setPointHotHyperLink(group);
        } else if (this.getAllLayersMapType().equals(MapType.LINE)) {
            this.setLineHotHyperLink(group);
        } else if (this.getAllLayersMapType().equals(MapType.AREA)) {
            this.setAreaHotHyperLink(group);
        } else if (this.getAllLayersMapType().equals(MapType.CUSTOM)) {
            this.setPointHotHyperLink(group);
            this.setLineHotHyperLink(group);
            this.setAreaHotHyperLink(group);
        }
    }

    /**
     * The one-slot array lets the anonymous reader hand back its result. The result stays null
     * when the wrapper element has no child.
     */
    private NameJavaScriptGroup readHotHyperLink(XMLableReader reader){
        final NameJavaScriptGroup[] nameJavaScriptGroups = new NameJavaScriptGroup[1];
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    nameJavaScriptGroups[0] = ((NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup()));
                }
            }
        });
        return nameJavaScriptGroups[0];
    }

    /**
     * Works like readHotHyperLink, so a wrapper with no child yields null for the collection.
     */
    private ConditionCollection readConditionCollection(XMLableReader reader){
        final ConditionCollection[] collections = new ConditionCollection[1];
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    collections[0] = ((ConditionCollection) reader.readXMLObject(new ConditionCollection()));
                }
            }
        });
        return collections[0];
    }

    /**
     * Tag and attribute names must stay in step with readPlotXML. Links and the data processor are
     * written only when set; the GIS layer and view centre write their own elements, and each
     * condition collection is wrapped in a named tag.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("VanChartMapPlotAttr").attr("mapType", this.getMapType().getStringType())
                .attr("geourl", this.getGeoUrl())
                .attr("zoomlevel", this.getZoomLevel().ordinal())
                .attr("mapmarkertype", this.getMapMarkerType().ordinal());
        if (this.nullValueColor != null) {
            // The colour is stored as its packed RGB integer, and getAttrAsColor reads it back in
            // readPlotXML.
            writer.attr("nullvaluecolor", nullValueColor.getRGB());
        }
        writer.end();
        if (this.pointHotHyperLink != null) {
            writer.startTAG("pointHotHyperLink");
            this.pointHotHyperLink.writeXML(writer);
            writer.end();
        }
        if (this.areaHotHyperLink != null) {
            writer.startTAG("areaHotHyperLink");
            this.areaHotHyperLink.writeXML(writer);
            writer.end();
        }
        if (this.lineHotHyperLink != null) {
            writer.startTAG("lineHotHyperLink");
            this.lineHotHyperLink.writeXML(writer);
            writer.end();
        }
        if(this.lineMapDataProcessor != null){
            writer.startTAG("lineMapDataProcessor");
            GeneralXMLTools.writeXMLable(writer, lineMapDataProcessor, "DataProcessor");
            writer.end();
        }
        this.gisLayer.writeXML(writer);
        this.viewCenter.writeXML(writer);
        writer.startTAG("pointConditionCollection");
        this.pointConditionCollection.writeXML(writer);
        writer.end();
        writer.startTAG("lineConditionCollection");
        this.lineConditionCollection.writeXML(writer);
        writer.end();
    }

    /**
     * Maps draw no axes and no plot background.
     */
    @Override
    public boolean isHaveAxis() {
        return false;
    }

    @Override
    public boolean isSupportPlotBackground() {
        return false;
    }

    /**
     * Only line maps turn off the series type in tooltips.
     */
    @Override
    public boolean isSupportTooltipSeriesType() {
        switch (mapType){
            case LINE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Used by readJavaScriptGroupXML to decide which layers receive a loaded link group.
     */
    public MapType getAllLayersMapType() {
        return this.mapType;
    }

    @Override
    public boolean isSupportZoomDirection() {
        return true;
    }
    
    /**
     * Line maps default to the blue GIS layer, and every other type to the Gaode layer.
     */
    public String getDefaultGisLayerName() {
        MapType type = getMapType();
        switch (type){
            case POINT:
                return GisLayer.LAYER_GAODE;
            case LINE:
                return GisLayer.LAYER_BLUE;
            case AREA:
                return GisLayer.LAYER_GAODE;
            case CUSTOM:
                return GisLayer.LAYER_GAODE;
        }
        return GisLayer.LAYER_GAODE;
    }

    /**
     * A plot whose geo URL the helper reports as deprecated is invalid.
     */
    @Override
    public boolean isValidPlot() {
        return !CompatibleGEOJSONHelper.isDeprecated(getGeoUrl());
    }

    /**
     * Line maps expose the line parameter set, with start and end points, and other maps the
     * general one.
     */
    @Override
    public HyperLinkPara[] hyperLinkParas() {
        return getMapType() == MapType.LINE ? HyperLinkParaHelper.LINE_MAP : HyperLinkParaHelper.MAP;
    }

    @Override
    public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
        return getHyperLinkEditorMap(getMapType());
    }

    /**
     * The LinkedHashMap keeps the editor order. For line maps that is start and end area names,
     * otherwise the area name; series name and value come last in every case.
     */
    public static HashMap<String, BaseFormula> getHyperLinkEditorMap(MapType mapType) {
        FormulaBuilder formulaBuilder = BaseFormula.createFormulaBuilder();
        HashMap<String, BaseFormula> map = new LinkedHashMap<String, BaseFormula>();
        if (mapType == MapType.LINE) {
            map.put(Inter.getLocText("Fine-Engine_Chart_Start_Point"), formulaBuilder.build("START_AREA_NAME"));
            map.put(Inter.getLocText("Fine-Engine_Chart_End_Point"), formulaBuilder.build("END_AREA_NAME"));
        } else {
            map.put(Inter.getLocText("Fine-Engine_Chart_Area_Name"), formulaBuilder.build("AREA_NAME"));
        }
        map.put(Inter.getLocText("Fine-Engine_Chart_Series_Name"), formulaBuilder.build("SERIES"));
        map.put(Inter.getLocText("Fine-Engine_Chart_Series_Value"), formulaBuilder.build("VALUE"));
        return map;
    }

    /**
     * Line maps also count an enabled line effect as an effect; other map types use only the
     * superclass test.
     */
    @Override
    protected boolean hasEffect(ConditionAttr conditionAttr) {
        if (getMapType() == MapType.LINE) {
            return super.hasEffect(conditionAttr) || hasLineEffect(conditionAttr);
        }
        return  super.hasEffect(conditionAttr);
    }

    /**
     * A line effect counts only when it exists and is enabled.
     */
    private boolean hasLineEffect(ConditionAttr conditionAttr) {
        AttrLineEffect attrLineEffect = conditionAttr.getExisted(AttrLineEffect.class);
        return attrLineEffect != null && attrLineEffect.isEnabled();
    }

}
