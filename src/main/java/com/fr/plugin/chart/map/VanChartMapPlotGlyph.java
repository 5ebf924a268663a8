/*
 * Lays out and renders a map plot (area, point, line or custom), both as a server-drawn image and
 * as JSON options for the browser chart. For image output, initGEOJSON loads area polygons and
 * centers from the geo URL and computes a bounding box. layoutSingleDataSeries then turns each
 * area polygon or point location into plot pixels, through a Mercator projection or an image
 * scale, colors the areas and places labels. Overlapping labels are resolved through the shared
 * labelBoundsInfoList, and keys already laid out are skipped through alreadyDeal. draw restores
 * the fitted bounds and image background first, and drawShape4Series paints tile images, then
 * null-value areas, then the series. For web output, getPlotOptionsJSON and addOtherJSON serialize
 * labels, tooltips, markers, line styles and geo or tile settings.
 */
package com.fr.plugin.chart.map;

import com.fr.base.Base64;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper;
import com.fr.decision.webservice.v10.map.geojson.helper.GEOJSONUtils;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.extended.chart.ToHyperlinkJSONHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.ImageToJSONHelper;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.base.AttrBorderWithAlpha;
import com.fr.plugin.chart.base.AttrEffect;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrMarkerAlpha;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.GisLayer;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.base.VanChartZoom;
import com.fr.plugin.chart.base.ViewCenter;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.map.attr.AttrMapLabel;
import com.fr.plugin.chart.map.attr.AttrMapTooltip;
import com.fr.plugin.chart.map.combine.VanChartCombineMapPlotGlyphInterface;
import com.fr.plugin.chart.map.data.MapAreaNameValue;
import com.fr.plugin.chart.map.line.condition.AttrCurve;
import com.fr.plugin.chart.map.line.condition.AttrLineEffect;
import com.fr.plugin.chart.map.server.CompatibleGEOJSONHelper;
import com.fr.plugin.chart.range.PlotGlyphWithRangeLegendProvider;
import com.fr.plugin.chart.range.VanChartRangeLegendGlyph;
import com.fr.plugin.chart.type.LegendType;
import com.fr.plugin.chart.type.MapLinkKeyType;
import com.fr.plugin.chart.type.MapMarkerType;
import com.fr.plugin.chart.type.MapType;
import com.fr.plugin.chart.type.ZoomLevel;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.plugin.chart.vanchart.imgevent.ImageUtils;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@EnableMetrics
public class VanChartMapPlotGlyph extends VanChartPlotGlyph implements PlotGlyphWithRangeLegendProvider {

    private static final int UPDATE_TIMES = 3;
    private static final int INTERVAL_TIME = 1000;
    /**
     * Used by project. Latitude is clamped to plus or minus MAX_LATITUDE before the Mercator
     * formula, because the log term in that formula grows without bound as the latitude approaches
     * a pole.
     */
    private static final int EARTH_RADIUS = 6378137;
    private static final double MAX_LATITUDE = 85.0511287798;
    /**
     * Pixel size of one tile, and of the whole world at zoom 0. scale(z) = 256 * 2^z, and
     * drawGisLayer and cutImage draw and crop tiles at this size.
     */
    private static final double TILE_SIZE = 256;
    /**
     * projectScale multiplies projected x by this factor and y by its negation, then adds HALF.
     * The negation makes larger northings give smaller pixel y, and adding HALF puts coordinate
     * (0,0) at the center of the scaled world.
     */
    private static final double X_FACTOR = 2.495320233665337E-8;
    private static final double Y_FACTOR = X_FACTOR * -1;
    private static final double HALF = 0.5;
    private static final double MAX_LNG = 180D;
    /**
     * MIN_ZOOM and MAX_ZOOM clamp getBoundsZoom and form the default tile zoom range in
     * addGeoJSON. BLUE_MAX_ZOOM and GAODE_MIN_ZOOM narrow that range for the two layers matched
     * there by localized name.
     */
    private static final int MAX_ZOOM = 18;
    private static final int MIN_ZOOM = 0;
    private static final int BLUE_MAX_ZOOM = 16;
    private static final int GAODE_MIN_ZOOM = 3;
    private static final int TIMES = 100;
    /**
     * getBoundsZoom divides the ratio by this value so the zoom is rounded to hundredths before it
     * is floored.
     */
    private static final int ROUND_HUNDRED = 100;
    /**
     * 图表类型
     */
    private MapType mapType = MapType.AREA;
    /**
     * 画地图展示区域图位置
     */
    private String geoUrl;
    /**
     * 地图图层名字
     */
    private GisLayer gisLayer = new GisLayer();
    /**
     * 地图默认缩放层次
     */
    private ZoomLevel zoomLevel = ZoomLevel.AUTO;
    /**
     * 地图可视区域的中心点
     */
    private ViewCenter viewCenter = new ViewCenter();
    /**
     * 地图上pin图类型
     */
    private MapMarkerType mapMarkerType = MapMarkerType.DEFAULT;
    /**
     * 空值显示颜色
     */
    private Color nullValueColor;
    /************************** 超链相关 *****************************/
    private NameJavaScriptGroup areaHotHyperLink;
    private NameJavaScriptGroup pointHotHyperLink;
    private NameJavaScriptGroup lineHotHyperLink;
    private ConditionCollection pointConditionCollection = new ConditionCollection();
    /**
     * Handles the non-area series: it builds their legend icons in createLegendItems and their
     * markers and labels in dealPointMapSeriesDataPoint. When it is null,
     * dealPointMapSeriesDataPoint lays out no markers.
     */
    protected VanChartCombineMapPlotGlyphInterface pointMapPlotGlyph;
    /**
     * seriesName
     */
    private Map<String, Integer> seriesNameAndIndexMap = new HashMap<String, Integer>();
    /**
     * Maps each series name to the series that share it. createLegendItems looks only at the first
     * series in each list to choose the legend icon.
     */
    private Map<String, List<VanChartDataSeries>> seriesNameAndSeriesListMap;

    /**
     * These cached defaults are filled lazily by the private getters below, from the default
     * attributes of the condition collection.
     */
    private AttrMapLabel defaultAttrMapLabel;
    private AttrMapTooltip defaultAttrMapTooltip;
    private AttrMarkerAlpha defaultPointMarkerAlpha;
    private AttrBorderWithAlpha defaultBorderWithAndAlpha;
    private AttrEffect defaultAttrEffect;
    private AttrCurve defaultAttrCurve;
    private AttrLineEffect defaultAttrLineEffect;
    /**
     * 用于绘制空值区域
     */
    private List<ShapeGlyph> nullValueGlyphList = new ArrayList<ShapeGlyph>();
    /**
     * 用于绘制GIS地图
     */
    private Map<Point2D, BufferedImage> point2DImageMap = new HashMap<Point2D, BufferedImage>();
    /**
     * 地图中真正绘制区域的数据。
     */
    private Rectangle2D plotRealBounds;
    /**
     * Box computed by initGEOJSON each time the geo URL changes. It comes from point coordinates
     * or from the area polygons, depending on pointUseLatLng.
     */
    private BBox jsonBBox;
    /**
     * Maps an area name to its polygons. Each polygon is a list of rings, and each ring is a list
     * of coordinate arrays read as [lng, lat].
     */
    private Map<String, List<List<List<double[]>>>> jsonMap = new HashMap<String, List<List<List<double[]>>>>();
    /**
     * Geo URL that was last loaded. initGEOJSON compares against it so the geometry is fetched
     * again only after the URL changes.
     */
    private String oldGEOUrl;
    /**
     * When this is set with a legend type other than ORDINARY, area fills come from its color
     * ranges, and points with non-numeric values are treated as string values and skipped.
     */
    protected VanChartRangeLegendGlyph rangeLegendGlyph;
    /**
     * Area names and point keys that have already been laid out. A key found here is skipped, so
     * an area or a location is drawn only once even if several series name it.
     */
    Set<String> alreadyDeal = new HashSet<String>();
    /**
     * Maps an area name to one entry per polygon. An entry is used as a label center only when it
     * is a two-element [lng, lat] list.
     */
    private Map<String, List<Object>> centerMap = new HashMap<String, List<Object>>();
    /**
     * Labels placed so far, in layout order. dealDataPointLabelCoincide checks every new label
     * against these entries.
     */
    private List<LabelBoundsInfo> labelBoundsInfoList = new ArrayList<LabelBoundsInfo>();
    /**
     * When true and imageInfo exists, coordinates are scaled onto a background image instead of
     * being projected. initGEOJSON builds imageInfo only while this flag is set.
     */
    private boolean imageMap = false;
    private ImageInfo imageInfo;
    private boolean useDefaultChartData = false;

    /**
     * Only its mark is read: getLineMapJSON writes "large" as true when the mark equals 1.
     */
    private DataProcessor lineMapDataProcessor = new NormalDataModel();

    public DataProcessor getLineMapDataProcessor() {
        return lineMapDataProcessor;
    }

    public void setLineMapDataProcessor(DataProcessor lineMapDataProcessor) {
        this.lineMapDataProcessor = lineMapDataProcessor;
    }

    public void setUseDefaultChartData(boolean useDefaultChartData) {
        this.useDefaultChartData = useDefaultChartData;
    }

    public NameJavaScriptGroup getAreaHotHyperLink() {
        return areaHotHyperLink;
    }

    public void setAreaHotHyperLink(NameJavaScriptGroup areaHotHyperLink) {
        this.areaHotHyperLink = areaHotHyperLink;
    }

    public NameJavaScriptGroup getPointHotHyperLink() {
        return pointHotHyperLink;
    }

    public void setPointHotHyperLink(NameJavaScriptGroup pointHotHyperLink) {
        this.pointHotHyperLink = pointHotHyperLink;
    }

    public NameJavaScriptGroup getLineHotHyperLink() {
        return lineHotHyperLink;
    }

    public void setLineHotHyperLink(NameJavaScriptGroup lineHotHyperLink) {
        this.lineHotHyperLink = lineHotHyperLink;
    }

    public void setPointConditionCollection(ConditionCollection pointConditionCollection) {
        this.pointConditionCollection = pointConditionCollection;
    }

    public void setRangeLegendGlyph(VanChartRangeLegendGlyph rangeLegendGlyph) {
        this.rangeLegendGlyph = rangeLegendGlyph;
    }

    public MapType getMapType() {
        return mapType;
    }

    /**
     * Each default getter caches the first non-null result of getExisted. If the attribute is
     * absent, the lookup is simply repeated on the next call.
     */
    protected AttrMapLabel getDefaultAttrMapLabel() {
        if (this.defaultAttrMapLabel == null) {
            this.defaultAttrMapLabel = this.getConditionCollection().getDefaultAttr().getExisted(AttrMapLabel.class);
        }
        return this.defaultAttrMapLabel;
    }

    private AttrCurve getDefaultAttrCurve() {
        if (this.defaultAttrCurve == null) {
            this.defaultAttrCurve = this.getConditionCollection().getDefaultAttr().getExisted(AttrCurve.class);
        }
        return this.defaultAttrCurve;
    }

    private AttrLineEffect getDefaultAttrLineEffect() {
        if (this.defaultAttrLineEffect == null) {
            this.defaultAttrLineEffect = this.getConditionCollection().getDefaultAttr().getExisted(AttrLineEffect.class);
        }
        return this.defaultAttrLineEffect;
    }

    private AttrMapTooltip getDefaultAttrMapTooltip() {
        if (this.defaultAttrMapTooltip == null) {
            this.defaultAttrMapTooltip = this.getConditionCollection().getDefaultAttr().getExisted(AttrMapTooltip.class);
        }
        return this.defaultAttrMapTooltip;
    }

    private AttrMarkerAlpha getDefaultPointMarkerAlpha() {
        if (this.defaultPointMarkerAlpha == null) {
            this.defaultPointMarkerAlpha = this.getConditionCollection().getDefaultAttr().getExisted(AttrMarkerAlpha.class);
        }
        return this.defaultPointMarkerAlpha;
    }

    private AttrEffect getDefaultAttrEffect() {
        if (this.defaultAttrEffect == null) {
            this.defaultAttrEffect = this.getConditionCollection().getDefaultAttr().getExisted(AttrEffect.class);
        }
        return this.defaultAttrEffect;
    }

    private AttrBorderWithAlpha getDefaultBorderWithAndAlpha() {
        if (this.defaultBorderWithAndAlpha == null) {
            this.defaultBorderWithAndAlpha = this.getConditionCollection().getDefaultAttr().getExisted(AttrBorderWithAlpha.class);
        }
        return this.defaultBorderWithAndAlpha;
    }

    /**
     * Area borders use the border-with-alpha default, so the base class and initNullValue draw the
     * same border style.
     */
    @Override
    protected AttrBorder getDefaultAttrBorder() {
        return this.getDefaultBorderWithAndAlpha();
    }

    /**
     * Only series whose chart type is exactly "areaMap" count as areas. Every other series is laid
     * out, bounded and given a legend icon as point-style.
     */
    protected boolean areaDataPoint(VanChartDataSeries series) {
        return ComparatorUtils.equals(series.getChartType(), "areaMap");
    }

    public void setSeriesNameAndIndexMap(Map<String, Integer> seriesNameAndIndexMap) {
        this.seriesNameAndIndexMap = seriesNameAndIndexMap;
    }

    public void setSeriesNameAndSeriesListMap(Map<String, List<VanChartDataSeries>> seriesNameAndSeriesListMap) {
        this.seriesNameAndSeriesListMap = seriesNameAndSeriesListMap;
    }

    public Color getNullValueColor() {
        return nullValueColor;
    }

    public void setNullValueColor(Color nullValueColor) {
        this.nullValueColor = nullValueColor;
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

    public GisLayer getGisLayer() {
        return gisLayer;
    }

    public void setGisLayer(GisLayer gisLayer) {
        this.gisLayer = gisLayer;
    }

    public String getGeoUrl() {
        return geoUrl;
    }

    public void setGeoUrl(String geoUrl) {
        this.geoUrl = geoUrl;
    }

    public void setPointMapPlotGlyph(VanChartCombineMapPlotGlyphInterface pointMapPlotGlyph) {
        this.pointMapPlotGlyph = pointMapPlotGlyph;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    @Override
    public LegendItem[] createLegendItems() {
        // The array length is the number of distinct series names, and each item is stored at its
        // mapped index. A name with no series list gets an item without a marker icon.
        int len = seriesNameAndIndexMap.size();
        LegendItem[] items = new LegendItem[len];
        Color[] colors = getDefaultColors(len);
        for (String seriesName : seriesNameAndIndexMap.keySet()) {
            int index = seriesNameAndIndexMap.get(seriesName);
            items[index] = new LegendItem(seriesName);
            List<VanChartDataSeries> seriesList = seriesNameAndSeriesListMap.get(seriesName);
            if (seriesList == null || seriesList.size() < 1) {
                continue;
            }
            VanChartDataSeries series = seriesList.get(0);
            LineMarkerIcon markerIcon = null;
            if (areaDataPoint(series)) {
                markerIcon = this.getLegendMarkerIcon(series, colors);
            } else {
                // Non-area series get their icon from pointMapPlotGlyph, with the same color
                // array.
                markerIcon = pointMapPlotGlyph.getLegendMarkerIcon(series, colors);
            }
            items[index].setLineMarkerIcon(markerIcon);
        }
        return items;
    }


    @Override
    public void layoutAxisGlyph(Rectangle2D bounds, int index) {
        // plotRealBounds is set first, so the overridden setBounds adopts exactly these bounds
        // rather than an older fitted rectangle.
        this.plotRealBounds = bounds;
        this.setBounds(bounds);

    }

    protected boolean currentMapPoint() {
        return mapType == MapType.POINT;
    }

    /**
     * The integer maxZoom is passed through as the projection zoom for every series in order. The
     * labels of later series are therefore checked against the labels already recorded from
     * earlier series.
     */
    protected void layoutEveryDataSeries(BBox bBox, int maxZoom, int index) {
        for (VanChartDataSeries series : seriesList) {
            this.layoutSingleDataSeries(series, bBox, maxZoom, index);
        }
    }

    private void initGEOJSON() {
        // Geometry, centers and the box are rebuilt only when the URL differs from the last one
        // loaded. If the helper returns null, the previous jsonMap and centerMap stay in place,
        // but the box is still recomputed.
        if (!ComparatorUtils.equals(this.getGeoUrl(), oldGEOUrl)) {
            oldGEOUrl = this.getGeoUrl();
            JSONMapper json = CompatibleGEOJSONHelper.getGeoJSON(this.getGeoUrl());
            if (json != null) {
                jsonMap = json.calculateOrderCoordinates();
                centerMap = json.calculateCenter();
                if (imageMap) {
                    // ImageInfo reads this glyph's current bounds to fit the image, so the bounds
                    // must already be set when the URL changes.
                    imageInfo = new ImageInfo(json.getImageWidth(), json.getImageHeight(), json.getImageString());
                }
            }
            jsonBBox = this.getBBox();
        }
    }

    private BBox getBBox() {
        // 1.点地图使用经纬度计算
        // 2.使用行政区域编码、范围色的地图
        return this.pointUseLatLng() ? this.getBBoxFromData() : this.getBBoxFromJSONMap();
    }

    protected boolean pointUseLatLng() {
        // Returns true at the first point of a non-area series that is located by latitude and
        // longitude instead of by area name. The box is then built from the data rather than from
        // the polygons.
        for (VanChartDataSeries series : seriesList) {
            if (!areaDataPoint(series)) {
                for (VanChartDataPoint point : series.getPoints()) {
                    if (!point.getMapAreaNameValue().isUseAreaName()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private BBox getBBoxFromJSONMap() {
        // The extremes start inverted, so an empty map, or one with no usable pairs, yields north
        // -180, south 180, west 180 and east -180.
        double maxLng = -180, maxLat = -180, minLng = 180, minLat = 180;
        for (String key : jsonMap.keySet()) {
            List<List<List<double[]>>> areaJsonArray = jsonMap.get(key);
            if (areaJsonArray == null) {
                continue;
            }
            for (List<List<double[]>> polygon : areaJsonArray) {
                for (List<double[]> ring : polygon) {
                    for (double[] lngLat : ring) {
                        // Arrays shorter than two entries are ignored. Index 0 is read as
                        // longitude and index 1 as latitude.
                        if (lngLat.length < 2) {
                            continue;
                        }
                        double lng = lngLat[0];
                        double lat = lngLat[1];
                        minLng = Math.min(lng, minLng);
                        minLat = Math.min(lat, minLat);
                        maxLng = Math.max(lng, maxLng);
                        maxLat = Math.max(lat, maxLat);
                    }
                }
            }
        }
        // The constructor order is north, south, west, east, so maxLat, minLat, minLng, maxLng
        // fills them in that order.
        return new BBox(maxLat, minLat, minLng, maxLng);
    }

    /**
     * Only points of non-area series that carry explicit coordinates are included. Points located
     * by area name are skipped.
     */
    protected BBox getBBoxFromData() {
        double maxLng = -180, maxLat = -180, minLng = 180, minLat = 180;
        for (VanChartDataSeries series : seriesList) {
            if (areaDataPoint(series)) {
                continue;
            }
            for (VanChartDataPoint point : series.getPoints()) {
                MapAreaNameValue<String, Double, Double, Object> mapAreaNameValue = point.getMapAreaNameValue();
                if (mapAreaNameValue.isUseAreaName()) {
                    continue;
                }
                minLat = Math.min(minLat, mapAreaNameValue.getLatitude());
                maxLat = Math.max(maxLat, mapAreaNameValue.getLatitude());
                minLng = Math.min(minLng, mapAreaNameValue.getLongitude());
                maxLng = Math.max(maxLng, mapAreaNameValue.getLongitude());
            }
        }
        return new BBox(maxLat, minLat, minLng, maxLng);
    }


    /**
     * 待优化
     *
     * @param bBox
     */
    private int getBoundsZoom(BBox bBox) {
        // With no box the lowest zoom is returned. Otherwise the box corners are projected at zoom
        // 0, and the method finds how many times the box fits into the plot bounds.
        if (ComparatorUtils.equals(bBox, null)) {
            return MIN_ZOOM;
        }
        double ratio = 1D;
        double projectionZoom = 0D;
        int minZoom = MIN_ZOOM;
        int maxZoom = MAX_ZOOM;
        LatLng nw = new LatLng(bBox.getNorth(), bBox.getWest());
        LatLng se = new LatLng(bBox.getSouth(), bBox.getEast());
        Point2D size = new Point2D.Double(this.getBounds().getWidth(), this.getBounds().getHeight());
        Point2D p1 = null;
        Point2D p2 = null;
        // SE is projected as well as NW because pixel y grows southward; p2 minus p1 then gives a
        // positive width and height.
        p2 = this.project(se, projectionZoom);
        p1 = this.project(nw, projectionZoom);
        Point2D boundsSize = new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
        double scaleX = size.getX() / boundsSize.getX();
        double scaleY = size.getY() / boundsSize.getY();
        // Example: with a 512x512 plot and a box spanning 64x64 px at zoom 0, the smaller of
        // scaleX and scaleY is 8. That gives 8 * scale(0) = 2048, and zoom(2048) = log2(8) = 3.
        double zoom = this.scale(projectionZoom);
        zoom = this.zoom(Math.min(scaleX, scaleY) * zoom);
        // The ratio divided by 100 is 0.01, so zoom is rounded to hundredths, and the next line
        // floors it to a whole level. For example, 5.678 becomes 5.68 and then 5.
        zoom = Math.round(zoom / (ratio / ROUND_HUNDRED)) * (ratio / ROUND_HUNDRED);
        zoom = Math.floor(zoom / ratio) * ratio;

        // The result is clamped to 0..18 and truncated to an int.
        return (int) Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    private Point2D project(LatLng latLng, double mapZoom) {
        return this.project(latLng, mapZoom, true);
    }

    private Point2D project(LatLng latLng, double mapZoom, boolean flag) {
        // This is the spherical Mercator formula. x = R * lng in radians, and y = R * ln((1 + sin
        // lat) / (1 - sin lat)) / 2. Example: LatLng(0,0) gives (0,0), which projectScale at zoom
        // 0 maps to (128,128).
        double d = Math.PI / 180;
        double max = MAX_LATITUDE;
        // The clamp keeps 1 - sin away from 0; an input of 89 degrees is projected as
        // 85.0511287798.
        double lat = Math.max(Math.min(max, latLng.getLat()), -max);
        double sin = Math.sin(lat * d);
        double x = EARTH_RADIUS * latLng.getLng() * d;
        double y = EARTH_RADIUS * Math.log((1 + sin) / (1 - sin)) / 2;
        // When flag is false, raw projected meters are returned; when true, they are scaled to the
        // pixel space of the given zoom.
        return flag ? this.projectScale(x, y, mapZoom) : new Point2D.Double(x, y);
    }

    private Point2D projectScale(double x, double y, double mapZoom) {
        double scale = this.scale(mapZoom);
        return new Point2D.Double(scale * (HALF + X_FACTOR * x), scale * (HALF + Y_FACTOR * y));
    }

    private double scale(double mapZoom) {
        // scale and zoom are inverses: scale(z) = 256 * 2^z and zoom(s) = log2(s / 256). For
        // example, scale(2) = 1024 and zoom(1024) = 2.
        return TILE_SIZE * Math.pow(2, mapZoom);
    }

    private double zoom(double scale) {
        return Math.log(scale / TILE_SIZE) / Math.log(2);
    }

    protected void layoutSingleDataSeries(VanChartDataSeries series, BBox bBox, double mapZoom, int index) {
        // Every point with location data and a non-null value is laid out. Area points become one
        // shape per polygon, and other points are passed to dealPointMapSeriesDataPoint.
        boolean areaDataPoint = areaDataPoint(series);
        for (VanChartDataPoint point : series.getPoints()) {
            MapAreaNameValue<String, Double, Double, Object> mapAreaNameValue = point.getMapAreaNameValue();
            // Points without location data or with a null value get no shape and no label.
            if (mapAreaNameValue == null || point.isValueIsNull()) {
                continue;
            }
            // 在layout一开始清除图形和标签位置
            point.clearDrawImp();
            point.clearLabelBounds();
            if (areaDataPoint) {
                String areaName = mapAreaNameValue.getAreaName();
                List<List<List<double[]>>> list = jsonMap.get(areaName);
                // Areas missing from the geometry, and areas already drawn by an earlier point or
                // series, are skipped.
                if (list == null || alreadyDeal.contains(areaName)) {
                    continue;
                }
                alreadyDeal.add(areaName);
                List<Object> centers = centerMap.get(areaName);
                int size = list.size();
                // A multi-polygon area is built one polygon at a time. Each pass replaces the
                // point's current drawImpl and label, centers the label on the JSON center when
                // there is one, and resolves overlap.
                for (int i = 0; i < size; i++) {
                    this.initAreaPointDrawImpAndLabel(point, this.createCoordinatePath(list.get(i), bBox, mapZoom), index);
                    boolean deal = this.dealLabelBoundsWithJSONCenter(i, point, centers, mapZoom, bBox);
                    // The last polygon is left as the point's current shape and label. Each
                    // earlier polygon is copied into the point's shape and label-bounds lists
                    // before the next pass overwrites it.
                    boolean inList = i != size - 1;
                    this.dealDataPointLabelCoincide(point, inList, deal);
                    if (inList) {
                        point.addDrawImp(point.getDrawImpl());
                        if (point.getDataLabel() != null) {
                            point.addLabelBounds(point.getDataLabel().getBounds());
                        }
                    }
                }
            } else {
                this.dealPointMapSeriesDataPoint(point, series, bBox, mapZoom, index, mapAreaNameValue);

            }
        }


    }

    /**
     * 点图
     *
     * @param point
     * @param series
     * @param bBox
     * @param mapZoom
     * @param index
     * @param mapAreaNameValue
     */
    private void dealPointMapSeriesDataPoint(VanChartDataPoint point, VanChartDataSeries series, BBox bBox, double mapZoom, int index, MapAreaNameValue<String, Double, Double, Object> mapAreaNameValue) {
        // String-valued points under a range legend get no marker. So do locations that cannot be
        // resolved, and keys already placed.
        if (this.stringValuePoint(point)) {
            return;
        }
        List<LatLng> latLngList = this.getLatLngList(mapAreaNameValue);
        if (latLngList.isEmpty()) {
            return;
        }
        // Area-named points are keyed by "POINT_MARK" plus the area name. Coordinate points are
        // keyed by latitude text joined to longitude text, so lat 30.5 and lng 120.1 give
        // "30.5120.1".
        String pointKey = mapAreaNameValue.isUseAreaName() ? ("POINT_MARK" + mapAreaNameValue.getAreaName()) : String.valueOf(mapAreaNameValue.getLatitude()) + String.valueOf(mapAreaNameValue.getLongitude());
        if (alreadyDeal.contains(pointKey)) {
            return;
        }
        alreadyDeal.add(pointKey);
        int size = latLngList.size();
        for (int i = 0; i < size; i++) {
            LatLng latLng = latLngList.get(i);
            double cx, cy;
            // On an image map, longitude and latitude are read as image pixel coordinates and
            // scaled; otherwise they are projected and mapped into the box.
            if (imageMap && imageInfo != null) {
                cx = imageInfo.scaleWidth(latLng.getLng());
                cy = imageInfo.scaleHeight(latLng.getLat());
            } else {
                Point2D point2D = this.project(latLng, mapZoom);
                cx = this.getX(point2D.getX(), bBox);
                cy = this.getY(point2D.getY(), bBox);
            }
            if (pointMapPlotGlyph != null) {
                pointMapPlotGlyph.dealMarkerAndLabel(series, point, (float) cx, (float) cy, index, series.getDefaultColor());
            }
            // Point labels are never treated as centered, so one that overlaps a label already
            // placed has its bounds cleared instead of displacing it.
            this.dealDataPointLabelCoincide(point, i != size - 1, false);
            if (i != size - 1) {
                point.addDrawImp(point.getDrawImpl());
                if (point.getDataLabel() != null) {
                    point.addLabelBounds(point.getDataLabel().getBounds());
                }
            }
        }
    }

    private void dealDataPointLabelCoincide(VanChartDataPoint point, boolean inList, boolean useCenter) {
        // 按中心点定位的标签保留，并移除与之重叠的其他标签；其余标签与已有标签重叠时不显示
        if (point.getDataLabel() != null) {
            Rectangle2D labelBounds = point.getDataLabel().getBounds();
            boolean delete = false;
            for (LabelBoundsInfo labelBoundsInfo : labelBoundsInfoList) {
                if (labelBoundsInfo.containsBounds(labelBounds)) {
                    if (useCenter) {
                        labelBoundsInfo.deleteLabelBounds();
                    }
                    delete = true;
                }
            }
            if (useCenter) {
                labelBoundsInfoList.add(new LabelBoundsInfo(point.getDataLabel().getBounds(), point, inList, useCenter));
            } else{
                // A label that is not centered and overlaps anything is hidden by nulling its
                // bounds, and it is not recorded, so later labels are not checked against it.
                if (delete) {
                    point.getDataLabel().setBounds(null);
                } else {
                    labelBoundsInfoList.add(new LabelBoundsInfo(point.getDataLabel().getBounds(), point, inList, useCenter));
                }
            }
        }
    }

    private boolean stringValuePoint(VanChartDataPoint point) {
        // True only when the point has no explicit color, a non-ORDINARY range legend is set, and
        // the map value does not parse as a number.
        return point.getColor() == null && rangeLegendGlyph != null && rangeLegendGlyph.getLegendType() != LegendType.ORDINARY
                && Utils.objectToNumber(point.getMapValue(), true) == null;
    }

    private boolean dealLabelBoundsWithJSONCenter(int index, VanChartDataPoint point, List<Object> centers, double mapZoom, BBox bBox) {
        // Returns true only when the label was moved onto a usable center for this polygon index.
        // Callers use that result to mark the label as centered for overlap handling.
        if (point.getDataLabel() == null) {
            return false;
        }
        // centers holds one entry per polygon, so polygon i uses entry i. Missing entries,
        // non-list entries and non-numeric entries leave the label where it was.
        if (centers != null && centers.size() > index) {
            Object object = centers.get(index);
            Point2D center = null;
            if (object instanceof List) {
                List<Object> lngLatList = (List<Object>) object;
                if (lngLatList.size() == 2) {
                    Number longitude = Utils.objectToNumber(lngLatList.get(0), true);
                    Number latitude = Utils.objectToNumber(lngLatList.get(1), true);
                    if (longitude != null && latitude != null) {
                        Point2D point2D = this.project(new LatLng(latitude.doubleValue(), longitude.doubleValue()), mapZoom);
                        double cx = this.getX(point2D.getX(), bBox);
                        double cy = this.getY(point2D.getY(), bBox);
                        center = new Point2D.Double(cx, cy);
                    }
                }
            }
            if (center == null) {
                return false;
            }
            Rectangle2D bounds = point.getDataLabel().getBounds();
            double width = bounds.getWidth();
            double height = bounds.getHeight();
            // The label keeps its size and is moved so that it is centered on the point. For
            // example, a 40x20 label with center (100,50) becomes the rectangle (80,40,40,20).
            bounds.setRect(center.getX() - width / 2, center.getY() - height / 2, width, height);
            point.getDataLabel().setBounds(bounds);
            return true;
        }
        return false;
    }

    private List<LatLng> getLatLngList(MapAreaNameValue<String, Double, Double, Object> mapAreaNameValue) {
        // Points located by area name are resolved from jsonMap. One map location is produced for
        // each polygon of that area that is a single coordinate pair.
        List<LatLng> list = new ArrayList<LatLng>();
        if (mapAreaNameValue.isUseAreaName()) {
            String areaName = mapAreaNameValue.getAreaName();
            List<List<List<double[]>>> datas = jsonMap.get(areaName);
            if (datas == null) {
                return list;
            }
            for (List<List<double[]>> rings : datas) {
                // Only polygons with exactly one ring, holding exactly one two-element coordinate,
                // are used as locations. Real outline polygons are skipped.
                if (rings == null || rings.size() != 1) {
                    continue;
                }
                List<double[]> points = rings.get(0);
                if (points == null || points.size() != 1) {
                    continue;
                }
                double[] latLng = points.get(0);
                if (latLng == null || latLng.length != 2) {
                    continue;
                }
                // The stored coordinate order is [lng, lat], so the indexes are swapped to build
                // the LatLng.
                LatLng center = new LatLng(latLng[1], latLng[0]);
                list.add(center);
            }
        } else {
            // Coordinate points produce one location from the value's latitude and longitude.
            LatLng center = new LatLng(mapAreaNameValue.getLatitude().doubleValue(), mapAreaNameValue.getLongitude().doubleValue());
            list.add(center);
        }
        return list;
    }


    /**
     * 处理空值
     *
     * @param keys 已有数据的区域名
     * @param bBox
     * @param mapZoom
     */
    private void initNullValue(Set<String> keys, BBox bBox, double mapZoom) {
        // Every area in the geometry that is not named in keys gets one shape per polygon. The
        // shapes are filled with nullValueColor and use the default border and alpha.
        for (String key : jsonMap.keySet()) {
            if (keys.contains(key)) {
                continue;
            }
            List<List<List<double[]>>> areaJsonArray = jsonMap.get(key);
            if (areaJsonArray == null) {
                continue;
            }
            for (List<List<double[]>> polygon : areaJsonArray) {
                GeneralPath path = this.createCoordinatePath(polygon, bBox, mapZoom);
                ShapeGlyph glyph = new ShapeGlyph(path);
                this.nullValueGlyphList.add(glyph);
                GeneralInfo generalInfo = glyph.getGeneralInfo();
                generalInfo.changeStyleAttrBorder(this.getDefaultBorderWithAndAlpha());
                generalInfo.changeStyleAttrAlpha(this.getDefaultAttrAlpha());
                generalInfo.setBackground(ColorBackground.getInstance(nullValueColor));
            }
        }
    }

    private GeneralPath createCoordinatePath(List<List<double[]>> polygon, BBox bBox, double mapZoom) {
        // Each ring starts a new subpath with moveTo and continues with lineTo. Coordinates with
        // fewer than two entries are skipped without breaking the ring.
        GeneralPath path = new GeneralPath();
        for (List<double[]> ring : polygon) {
            boolean start = true;
            for (double[] lngLat : ring) {
                if (lngLat.length < 2) {
                    continue;
                }
                double cx, cy;
                // Image maps scale raw coordinates onto the image; other maps project them with
                // Mercator and map them into the box with getX and getY.
                if (imageMap && imageInfo != null) {
                    cx = imageInfo.scaleWidth(lngLat[0]);
                    cy = imageInfo.scaleHeight(lngLat[1]);
                } else {
                    Point2D point2D = this.project(new LatLng(lngLat[1], lngLat[0]), mapZoom);
                    cx = this.getX(point2D.getX(), bBox);
                    cy = this.getY(point2D.getY(), bBox);
                }
                if (start) {
                    path.moveTo(cx, cy);
                    start = false;
                    continue;
                }
                path.lineTo(cx, cy);
            }
        }
        // Only the last subpath is closed explicitly. Each earlier ring is left open when the next
        // moveTo begins.
        path.closePath();
        return path;
    }

    private void initAreaPointDrawImpAndLabel(VanChartDataPoint point, Shape shape, int index) {
        // The new glyph replaces the point's drawImpl. Its label is then created from the shape
        // through dealDataPointLabel.
        ShapeGlyph glyph = new ShapeGlyph(shape);
        point.setDrawImpl(glyph);
        GeneralInfo generalInfo = glyph.getGeneralInfo();
        generalInfo.changeStyleAttrBorder(this.getAttrBorder(point));
        generalInfo.changeStyleAttrAlpha(this.getAttrAlpha(point));
        // Fill priority is the point's explicit color, then the range legend color, then the
        // series default color. With a range legend, a non-numeric value or an unmatched range
        // falls back to nullValueColor.
        if (point.getColor() != null) {
            generalInfo.changeStyleAttrBackground(point.getColor());
        } else if (rangeLegendGlyph != null && rangeLegendGlyph.getLegendType() != LegendType.ORDINARY) {
            Color color = Utils.objectToNumber(point.getMapValue(), true) == null ? nullValueColor : rangeLegendGlyph.getColor(point.getDoubleMapValue());
            generalInfo.setBackground(ColorBackground.getInstance(color == null ? nullValueColor : color));
        } else {
            generalInfo.setBackground(ColorBackground.getInstance(point.getDefaultColor()));
        }
        this.dealDataPointLabel(point, index);
    }

    /**
     * 因为地图里是区域内居中的，所以只需要简单的算一下居中位置
     *
     * @param dim
     * @param glyphBounds
     * @param index
     * @param sp
     * @return
     */
    @Override
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D glyphBounds, int index, DataPoint sp) {
        // The label is centered on the glyph bounds. For example, a 40x20 label on the glyph
        // (0,0,100,60) gets (30,20,40,20).
        double x = glyphBounds.getX() + (glyphBounds.getWidth() - dim.getWidth()) / 2;
        double y = glyphBounds.getY() + (glyphBounds.getHeight() - dim.getHeight()) / 2;
        return new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
    }

    private double getX(double x, BBox bBox) {
        // Linear map from the box's horizontal range to 0..width. For example, width 400, range
        // 100..120 and x = 110 give 200.
        return this.getBounds().getWidth() * (x - bBox.getMinLng()) / (bBox.getMaxLng() - bBox.getMinLng());
    }

    private double getY(double y, BBox bBox) {
        // The axis is flipped so that the box maximum maps to 0 at the top and the minimum maps to
        // the full height. For example, height 300, range 0..10 and y = 10 give 0.
        return this.getBounds().getHeight() - this.getBounds().getHeight() * (y - bBox.getMinLat()) / (bBox.getMaxLat() - bBox.getMinLat());
    }

    @Override
    protected AttrLabel getAttrLabel(VanChartDataPoint point) {
        AttrLabel attrLabel = point.getLabel();
        // A point with no label of its own falls back to the default area label, whether or not it
        // belongs to an area series.
        if (attrLabel == null) {
            attrLabel = this.getDefaultAttrMapLabel().getAreaLabel();
        }
        return attrLabel;
    }

    @Override
    public void calculateDataPointPercentValue() {
        for (VanChartDataSeries series : seriesList) {
            this.calculateSingleDataSeriesPercentValue(series);
        }
    }

    protected void calculateSingleDataSeriesPercentValue(VanChartDataSeries series) {
        // Percent is the absolute value divided by the sum of absolute values in the series.
        // Values 3 and -1 give 0.75 and 0.25. When the sum is 0, percents are left unchanged.
        double doubleValue = 0;
        for (VanChartDataPoint point : series.getPoints()) {
            doubleValue += Math.abs(point.getDoubleMapValue());
        }
        if (doubleValue > 0) {
            for (VanChartDataPoint point : series.getPoints()) {
                point.setPercentValue(Math.abs(point.getDoubleMapValue()) / doubleValue);
            }
        }
    }

    @Override
    protected void createDataLabel4EveryPoint(VanChartDataPoint dp, VanChartDataSeries series, Color[] colors, int index) {
        // Area series default to the area label and other series to the point label. A missing
        // default color is taken from colors at the index mapped to the series name.
        dp.setDefaultAttrLabel(this.areaDataPoint(series) ? this.getDefaultAttrMapLabel().getAreaLabel() : this.getDefaultAttrMapLabel().getPointLabel());
        if(dp.getDefaultColor() == null){
            dp.setDefaultColor(colors[seriesNameAndIndexMap.get(dp.getSeriesName())]);
        }
        this.createDataLabel4DataPointWithCondition(dp, series);
    }

    @Override
    protected String getLabelText(AttrLabel label, VanChartDataPoint pot) {
        return VanChartAttrHelper.getMapLabelText(label.getContent(), pot);
    }

    /**
     * 默认图形类型
     *
     * @return
     */
    @Override
    public String getChartType() {
        switch (mapType) {
            case POINT:
                return "pointMap";
            case LINE:
                return "lineMap";
            case AREA:
                return "areaMap";
            // CUSTOM and any other type report "areaMap".
            default:
                return "areaMap";
        }
    }

    @Override
    public double[] getRangeMinAndMaxValue(double min, double max) {
        // Only the first series of each chart type is scanned, because later series of a seen type
        // are skipped. Points count only if they have location data and a numeric value, and the
        // bounds passed in are widened, not reset.
        Set<String> chartTypeSet = new HashSet<String>();
        for (VanChartDataSeries series : seriesList) {
            String chartType = series.getChartType();
            if (chartTypeSet.contains(chartType)) {
                continue;
            }
            chartTypeSet.add(chartType);
            for (VanChartDataPoint point : series.getPoints()) {
                if (point.getMapAreaNameValue() != null && Utils.objectToNumber(point.getMapValue(), true) != null) {
                    double value = point.getDoubleMapValue();
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        return new double[]{min, max};
    }

    @Override
    public void setBounds(RectangularShape bounds) {
        // Once plotRealBounds exists, it wins over any bounds passed in. This keeps the fitted
        // image size or the layout bounds across later setBounds calls.
        this.bounds = this.plotRealBounds == null ? bounds : this.plotRealBounds;
    }

    @Override
    public void draw(Graphics g2d, int index) {
        // The bounds are restored before drawing, and the image background is set only for the
        // duration of super.draw. It is cleared afterwards so it does not remain on the glyph.
        if (plotRealBounds != null) {
            setBounds(plotRealBounds);
        }
        if (imageInfo != null) {
            this.setBackground(imageInfo.imageBackground);
        }
        super.draw(g2d, index);
        this.setBackground(null);
    }

    @Override
    protected void recordWebPreview() {
        // Each branch only calls an empty method whose @Focus annotation names the previewed map
        // type. CUSTOM has its own branch, and any other type is recorded as an area map.
        switch (this.getMapType()) {
            case POINT:
                recordPointMap();
                break;
            case LINE:
                recordLineMap();
                break;
            case AREA:
                recordAreaMap();
                break;
            case CUSTOM:
                recordCustomMap();
                break;
            default:
                recordAreaMap();
        }
    }

    @Focus(id = "preview.com.fr.van.chart.areaMap", text = "preview van chart areaMap", source = Original.EMBED)
    protected void recordAreaMap() {

    }

    @Focus(id = "preview.com.fr.van.chart.pointMap", text = "preview van chart pointMap", source = Original.EMBED)
    protected void recordPointMap() {

    }

    @Focus(id = "preview.com.fr.van.chart.lineMap", text = "preview van chart lineMap", source = Original.EMBED)
    protected void recordLineMap() {

    }

    @Focus(id = "preview.com.fr.van.chart.customMap", text = "preview van chart customMap", source = Original.EMBED)
    protected void recordCustomMap() {

    }


    @Override
    public void drawShape4Series(Graphics g2d, int index) {
        // The order sets the stacking: tile images are drawn first, then null-value areas, then
        // series shapes on top.
        this.drawGisLayer(g2d);
        this.drawNullValueLayer(g2d, index);
        super.drawShape4Series(g2d, index);
    }

    protected void drawNullValueLayer(Graphics g2d, int index) {
        for (ShapeGlyph glyph : nullValueGlyphList) {
            glyph.draw(g2d, index);
        }
    }

    protected void drawGisLayer(Graphics g) {
        // Tiles are clipped to the plot bounds, and the previous clip is restored afterwards. Each
        // tile is drawn at its key point at 256x256.
        Shape oldClip = g.getClip();
        g.setClip(this.getBounds());
        if (point2DImageMap != null) {
            for (Point2D point2D : point2DImageMap.keySet()) {
                BufferedImage image = point2DImageMap.get(point2D);
                if (image != null) {
                    g.drawImage(image, (int) point2D.getX(), (int) point2D.getY(), (int) TILE_SIZE, (int) TILE_SIZE, null);
                }
            }
        }
        g.setClip(oldClip);

    }

    private Map<Point2D, BufferedImage> cutImage(Map<Point2D, BufferedImage> pointImageMap) {
        // Tiles entirely inside 0..width and 0..height are kept as they are. Tiles that cross an
        // edge are cropped to the visible part and re-keyed at their position with negative
        // coordinates clamped to 0.
        int width = (int) this.getBounds().getWidth();
        int height = (int) this.getBounds().getHeight();
        Map<Point2D, BufferedImage> newPointImageMap = new HashMap<Point2D, BufferedImage>();
        for (Point2D point2D : pointImageMap.keySet()) {
            BufferedImage image = pointImageMap.get(point2D);
            if (image == null) {
                continue;
            }
            int x = (int) point2D.getX();
            int y = (int) point2D.getY();
            if (this.imageInBounds(x, y, image.getWidth(), image.getHeight(), this.getBounds())) {
                newPointImageMap.put(point2D, image);
            } else {
                // justPosition returns the crop offset inside the tile and the visible length for
                // each axis.
                int[] xArray = this.justPosition(x, (int) TILE_SIZE, width);
                x = xArray[0];
                int cutWidth = xArray[1];
                int[] yArray = this.justPosition(y, (int) TILE_SIZE, height);
                y = yArray[0];
                int cutHeight = yArray[1];
                try {
                    BufferedImage cutImage = ImageUtils.cutImage(ImageUtils.getImageStream(image, "png"), "png", x, y, cutWidth, cutHeight);
                    double px = point2D.getX() >= 0 ? point2D.getX() : 0;
                    double py = point2D.getY() >= 0 ? point2D.getY() : 0;
                    newPointImageMap.put(new Point2D.Double(px, py), cutImage);
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().info(e.getMessage());
                }
            }
        }
        return newPointImageMap;
    }

    private int[] justPosition(int x, int tileSize, int bound) {
        // If the tile starts before 0, the crop skips the hidden part: x = -56 gives offset 56 and
        // length 200. If it runs past the bound, it is cut there: x = 300 with bound 400 gives
        // offset 0 and length 100.
        int[] result = new int[2];
        if (x < 0) {
            result[0] = 0 - x;
            result[1] = tileSize + x;
        } else if (x + tileSize > bound) {
            result[0] = 0;
            result[1] = bound - x;
        } else {
            result[0] = 0;
            result[1] = tileSize;
        }
        return result;
    }

    private boolean imageInBounds(int cx, int cy, int width, int height, Rectangle2D bounds) {
        // Position and size are checked against 0..width and 0..height of the bounds; the bounds'
        // own x and y are not used.
        return 0 <= cx && bounds.getWidth() >= cx + width && 0 <= cy && bounds.getHeight() >= cy + height;
    }

    /**
     * 按系列数创建填充颜色。
     *
     * @return 颜色
     */
    @Override
    public Color[] createColors4Series() {
        // One fill color is created for each distinct series name, matching the indexes used by
        // the legend and by createDataLabel4EveryPoint.
        return ChartBaseUtils.createFillColorArray(this.getPlotFillStyle(), seriesNameAndIndexMap.size());
    }

    @Override
    public void addOtherJSON(JSONObject json, Repository reportRepository, VanChartGlyph vanChartGlyph) throws JSONException {
        super.addOtherJSON(json, reportRepository, vanChartGlyph);
        // The geo JSON is added after the base options, so its "geo" key is written last.
        this.addGeoJSON(json, reportRepository, vanChartGlyph);
    }

    private void addGeoJSON(JSONObject json, Repository repository, VanChartGlyph glyph) throws JSONException {
        JSONObject geo = VanChartAttrHelper.getGEOJSONObject(getGeoUrl(), repository);
        VanChartZoom vanChartZoom = glyph.getVanChartZoom();
        json.put("geo", geo);
        JSONObject tileLayerOptions = new JSONObject();
        String layerName = gisLayer.getLayerName();
        // The tile layer's zoom range is chosen by comparing the layer name to localized layer
        // names. Names that match neither get the full 0..18 range.
        if (ComparatorUtils.equals(layerName, Inter.getLocText("Fine-Engine_Chart_Layer_Blue"))) {
            tileLayerOptions.put("minZoom", MIN_ZOOM);
            tileLayerOptions.put("maxZoom", BLUE_MAX_ZOOM);
        } else if (ComparatorUtils.equals(layerName, Inter.getLocText("Fine-Engine_Chart_Layer_GaoDe"))) {
            tileLayerOptions.put("minZoom", GAODE_MIN_ZOOM);
            tileLayerOptions.put("maxZoom", MAX_ZOOM);
        } else {
            tileLayerOptions.put("minZoom", MIN_ZOOM);
            tileLayerOptions.put("maxZoom", MAX_ZOOM);
        }
        geo.put("tileLayerOptions", tileLayerOptions);
        if (vanChartZoom != null) {
            // The zoom control and gesture flags are true only when the option is enabled and
            // dynamic charts are supported.
            boolean control = vanChartZoom.isZoomVisible() && ToJSONUtils.isSupportDynamicChart();
            boolean zoom = vanChartZoom.isZoomGesture() && ToJSONUtils.isSupportDynamicChart();
            geo.put("control", control);
            geo.put("zoom", zoom);
            geo.put("zoomInTitle", Inter.getLocText("Fine-Engine_Chart_Zoom_In"));
            geo.put("zoomOutTitle", Inter.getLocText("Fine-Engine_Chart_Zoom_Out"));
        }
        // Layer settings are skipped when the geo URL refers to an image map.
        if (this.getGisLayer() != null && !GEOJSONUtils.isImage(this.getGeoUrl())) {
            ToJSONHelper.toGisLayerJSON(gisLayer, geo);
        }
        // The zoom level is written only when it is fixed; for AUTO it is left out of the JSON.
        if (this.getZoomLevel() != ZoomLevel.AUTO) {
            geo.put("zoomLevel", this.getZoomLevel().getLevel());
        }
        if (this.getViewCenter() != null) {
            ToJSONHelper.toViewCenterJSON(this.getViewCenter(), geo);
        }
    }

    @Override
    public JSONObject getPlotOptionsJSON(Repository reportRepository, boolean isJSDraw, ChartWebPara para) throws JSONException {
        JSONObject json = JSONObject.create();
        // Animation requires both JS drawing and dynamic chart support.
        json.put("animation", isJSDraw && ToJSONUtils.isSupportDynamicChart());
        json.put("mapZoom", ToJSONUtils.isSupportDynamicChart());
        AttrMapLabel mapLabel = this.getDefaultAttrMapLabel();
        // These stay null when no default label or tooltip attribute exists.
        // addLabelAndTooltipJSON then writes disabled entries for them.
        AttrLabel pointLabel = null;
        AttrLabel areaLabel = null;
        if (mapLabel != null) {
            pointLabel = mapLabel.getPointLabel();
            areaLabel = mapLabel.getAreaLabel();
        }
        AttrMapTooltip mapTooltip = this.getDefaultAttrMapTooltip();
        AttrTooltip pointTooltip = null;
        AttrTooltip areaTooltip = null;
        AttrTooltip lineTooltip = null;
        if (mapTooltip != null) {
            pointTooltip = mapTooltip.getPointTooltip();
            areaTooltip = mapTooltip.getAreaTooltip();
            lineTooltip = mapTooltip.getLineTooltip();
        }
        this.addPointAreaAndLineMap2JSON(json, reportRepository, pointLabel, pointTooltip, areaLabel, areaTooltip, lineTooltip, para);
        return json;

    }

    /**
     * 处理热点属性
     */
    @Override
    public void dealPlotHotAttr(Repository reportRepository) {
        int count = getSeriesSize();
        for (int i = 0; i < count; i++) {
            DataSeries ds = getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint point = ds.getDataPoint(j);
                if (point instanceof VanChartMapDataPoint) {
                    ((VanChartMapDataPoint) point).createDataPointHotHyperLink(this, reportRepository);
                }
            }
        }
    }

    @Override
    public void createAllConditionImageAttach(ChartWebPara para) {
        super.createAllConditionImageAttach(para);
        this.createAllConditionImageAttach(para, pointConditionCollection);
    }

    protected void addPointAreaAndLineMap2JSON(JSONObject json, Repository repository, AttrLabel pointLabel, AttrTooltip pointTooltip, AttrLabel areaLabel, AttrTooltip areaTooltip, AttrTooltip lineTooltip, ChartWebPara para) throws JSONException {
        // COMMON and IMAGE markers both produce a "scatter" entry, BUBBLE produces "bubble", and
        // DEFAULT produces "pointMap". Other marker types add no point entry.
        switch (mapMarkerType) {
            case COMMON:
                json.put("scatter", getScatterJSON(repository, pointLabel, pointTooltip, para));
                break;
            case IMAGE:
                json.put("scatter", getScatterJSON(repository, pointLabel, pointTooltip, para));
                break;
            case BUBBLE:
                json.put("bubble", getBubbleJSON(repository, pointLabel, pointTooltip, para));
                break;
            case DEFAULT:
                json.put("pointMap", getCommonJSON(repository, pointLabel, pointTooltip, para));
                break;
            default:
                break;
        }
        // The area entry is written for every map type; the line entry is written only for LINE
        // and CUSTOM maps.
        json.put("areaMap", getAreaMapJSON(repository, areaLabel, areaTooltip));
        if (this.getMapType() == MapType.LINE || this.getMapType() == MapType.CUSTOM) {
            json.put("lineMap", getLineMapJSON(repository, lineTooltip, para));
        }

    }

    private JSONObject getBubbleJSON(Repository repository, AttrLabel pointLabel, AttrTooltip tooltip, ChartWebPara para) throws JSONException {
        JSONObject json = JSONObject.create();
        this.addPointCommonJSON(json, repository, pointLabel, tooltip, para);
        VanChartAttrBubble bubble = this.getDefaultAttrBubble();
        if (bubble != null) {
            bubble.toJSONObject(json, repository);
        }
        return json;
    }

    private JSONObject getScatterJSON(Repository repository, AttrLabel pointLabel, AttrTooltip tooltip, final ChartWebPara para) throws JSONException {
        JSONObject json = JSONObject.create();
        this.addPointCommonJSON(json, repository, pointLabel, tooltip, para);
        VanChartAttrMarker marker = this.getDefaultAttrMarker();
        if (marker != null) {
            json.put("marker", marker.toJSONObject(repository, para));
        }
        return json;
    }

    @Override
    public boolean isNeedDealHotHyperlink() {
        return super.isNeedDealHotHyperlink() || this.getPointHotHyperLink() != null || this.getAreaHotHyperLink() != null || this.getLineHotHyperLink() != null;
    }

    private JSONObject getCommonJSON(Repository repository, AttrLabel pointLabel, AttrTooltip tooltip, ChartWebPara para) throws JSONException {
        JSONObject json = JSONObject.create();
        this.addPointCommonJSON(json, repository, pointLabel, tooltip, para);
        return json;
    }

    protected void addPointCommonJSON(JSONObject json, Repository repository, AttrLabel pointLabel, AttrTooltip tooltip, final ChartWebPara para) throws JSONException {
        // Large mode is on when the data processor's mark equals 1. It also suppresses the marker
        // effect further down.
        boolean large = this.getDataProcessor().getMark() == 1;
        json.put("large", large);
        this.addLabelAndTooltipJSON(json, repository, pointLabel, tooltip);
        JSONObject icon = JSONObject.create();
        icon.put("iconUrl", ImageToJSONHelper.createDefaultPointMapIconUrl(para));
        // The default point icon is sent with a fixed size of 26 by 83.
        icon.put("iconSize", new JSONArray("[26,83]"));
        json.put("icon", icon);

        AttrMarkerAlpha attrMarkerAlpha = this.getDefaultPointMarkerAlpha();
        if (attrMarkerAlpha != null) {
            json.put("opacity", attrMarkerAlpha.getAlpha());
        }
        AttrEffect effect = this.getDefaultAttrEffect();
        // The effect is written only when it is enabled and not in large mode, and only after the
        // advanced-interaction support check.
        if (hasEffect(effect) && !large) {
            ToJSONUtils.checkSupportChartAdvancedInteraction(repository);
            json.put("effect", effect.toJSONObject(repository));
        }
    }

    private boolean hasEffect(AttrEffect effect) {
        return effect != null && effect.isEnabled();
    }

    private void addLineJSON(JSONObject json, Repository repository, final ChartWebPara para) throws JSONException {
        AttrCurve attrCurve = this.getDefaultAttrCurve();
        if (attrCurve != null) {
            json.put("lineWidth", attrCurve.getLineWidth());
            // Alpha and bending are converted from hundredths; for example, an alpha of 80 becomes
            // 0.8.
            json.put("opacity", attrCurve.getAlpha() / 100.0);
            json.put("curveness", attrCurve.getBending() / 100.0);
        }
        AttrLineEffect lineEffect = this.getDefaultAttrLineEffect();
        if (lineEffect != null && lineEffect.isEnabled()) {
            ToJSONUtils.checkSupportChartAdvancedInteraction(repository);
            json.put("effect", lineEffect.toJSONObject(repository, para));
        }
    }

    private void addLabelAndTooltipJSON(JSONObject json, Repository repository, AttrLabel pointLabel, AttrTooltip tooltip) throws JSONException {
        // A missing or disabled label or tooltip is written as the disabled JSON object instead of
        // being left out.
        if (pointLabel != null && pointLabel.isEnable()) {
            this.addLabelJSON(json, pointLabel, repository);
        } else {
            json.put("dataLabels", VanChartAttrHelper.getDisabledJSON());
        }
        if (tooltip != null && tooltip.isEnable()) {
            json.put("tooltip", tooltip.toJSONObject(repository));
        } else {
            json.put("tooltip", VanChartAttrHelper.getDisabledJSON());
        }
    }

    private JSONObject getAreaMapJSON(Repository repository, AttrLabel areaLabel, AttrTooltip areaTooltip) throws JSONException {
        JSONObject json = JSONObject.create();
        this.addLabelAndTooltipJSON(json, repository, areaLabel, areaTooltip);
        this.addAreaJSON(json);
        return json;
    }

    protected JSONObject getLineMapJSON(Repository repository, AttrTooltip tooltip, final ChartWebPara para) throws JSONException {
        JSONObject json = JSONObject.create();
        DataProcessor dataProcessor = this.getLineMapDataProcessor();
        json.put("large", dataProcessor.getMark() == 1);
        // A null label is passed, so line maps always get disabled data labels.
        this.addLabelAndTooltipJSON(json, repository, null, tooltip);
        this.addLineJSON(json, repository, para);
        return json;
    }

    protected void addAreaJSON(JSONObject json) throws JSONException {
        AttrBorderWithAlpha attrBorderWithAlpha = this.getDefaultBorderWithAndAlpha();
        if (attrBorderWithAlpha != null) {
            this.addBorderJSON(json, attrBorderWithAlpha);
            json.put("borderOpacity", attrBorderWithAlpha.getAlpha());
        }
        // The null color is sent with the area options, matching the fill used for unmatched areas
        // in image output.
        json.put("nullColor", VanChartAttrHelper.getStringColor(this.getNullValueColor()));
        this.addAlphaJSON(json);
    }

    @Override
    public String getPointkey(JSONObject jo) throws JSONException {
        // Lines are keyed "from-to", so from "A" and to "B" give "A-B". Named points are keyed by
        // name, plus "-" and lnglat when lnglat is present. Anything else gives an empty string.
        if (jo != null && jo.has("from") && jo.has("to")) {
            return jo.getString("from") + "-" + jo.getString("to");
        } else if (jo != null && jo.has("name")) {
            String title = jo.getString("name");
            if (jo.has("lnglat")) {
                title += "-" + jo.getString("lnglat");
            }
            return title;
        }
        return "";
    }

    @Override
    public String getPointValue(JSONObject jo) throws JSONException {
        // "value" takes precedence over "size"; if neither is present, the result is an empty
        // string.
        if (jo != null && jo.has("value")) {
            return jo.getString("value");
        } else if (jo != null && jo.has("size")) {
            return jo.getString("size");
        }
        return "";
    }

    @Override
    public boolean isSupportEmptyData() {
        // Map plots report that they cannot be drawn without data.
        return false;
    }

    @Override
    public void addHyperlinkJSON(Repository reportRepository, JSONObject json) throws JSONException {
        // Area links use the general hyperlink parameters and line links use the line-map
        // parameters. The point link group is written under the point, scatter and bubble keys
        // alike.
        ToHyperlinkJSONHelper.addJSON(reportRepository,MapLinkKeyType.AREA.getStringType(), json, this.getAreaHotHyperLink(), getHyperLinkParas());
        ToHyperlinkJSONHelper.addJSON(reportRepository,MapLinkKeyType.LINE.getStringType(), json, this.getLineHotHyperLink(), HyperLinkParaHelper.LINE_MAP);
        ToHyperlinkJSONHelper.addJSON(reportRepository,MapLinkKeyType.POINT.getStringType(), json, this.getPointHotHyperLink(), getHyperLinkParas());
        ToHyperlinkJSONHelper.addJSON(reportRepository,MapLinkKeyType.SCATTER.getStringType(), json, this.getPointHotHyperLink(), getHyperLinkParas());
        ToHyperlinkJSONHelper.addJSON(reportRepository,MapLinkKeyType.BUBBLE.getStringType(), json, this.getPointHotHyperLink(), getHyperLinkParas());

    }

    /**
     * Geographic box used to map coordinates into the plot. The north/south/west/east, max/min and
     * top/bottom/left/right getters are aliases for the same four fields.
     */
    public class BBox {

        private double north;
        private double south;
        private double west;
        private double east;

        public double getNorth() {
            return north;
        }

        public double getSouth() {
            return south;
        }

        public double getWest() {
            return west;
        }

        public double getEast() {
            return east;
        }

        public double getMaxLat() {
            return north;
        }

        public double getMinLat() {
            return south;
        }

        public double getMinLng() {
            return west;
        }

        public double getMaxLng() {
            return east;
        }

        public double getTop() {
            return north;
        }

        public double getBottom() {
            return south;
        }

        public double getLeft() {
            return west;
        }

        public double getRight() {
            return east;
        }

        public BBox(double north, double south, double west, double east) {
            this.north = north;
            this.south = south;
            this.west = west;
            this.east = east;
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares the four edges exactly with ==.
            return o != null && o instanceof BBox && this.getNorth() == ((BBox) o).getNorth() && this.getSouth() == ((BBox) o).getSouth() &&
                    this.getWest() == ((BBox) o).getWest() && this.getEast() == ((BBox) o).getEast();
        }
    }

    /**
     * Latitude and longitude pair in degrees. It is built as (lat, lng), while the JSON
     * coordinates are stored as [lng, lat].
     */
    private class LatLng {
        private double lat;
        private double lng;

        private LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * One placed label, with the data point that owns it. inList marks a label that was copied
     * into the point's label-bounds list; useCenter marks a label centered on the area's JSON
     * center.
     */
    private class LabelBoundsInfo {

        private VanChartDataPoint dataPoint;
        private Rectangle2D labelBounds;

        private boolean inList;
        private boolean useCenter;

        private LabelBoundsInfo(Rectangle2D labelBounds, VanChartDataPoint dataPoint, boolean inList, boolean useCenter) {
            this.labelBounds = labelBounds;
            this.dataPoint = dataPoint;
            this.inList = inList;
            this.useCenter = useCenter;
        }

        private boolean containsBounds(Rectangle2D targetBounds) {
            // True when any corner of the target lies inside this label. For example, recorded
            // bounds (0,0,50,20) and target (40,10,30,20) overlap because the corner (40,10) is
            // inside.
            return labelBounds.contains(targetBounds.getMinX(), targetBounds.getMinY()) || labelBounds.contains(targetBounds.getMinX(), targetBounds.getMaxY()) ||
                    labelBounds.contains(targetBounds.getMaxX(), targetBounds.getMinY()) || labelBounds.contains(targetBounds.getMaxX(), targetBounds.getMaxY());
        }

        private void deleteLabelBounds() {
            // Centered labels are never removed. Others are taken out of the point's label list if
            // they were copied there, or hidden by nulling the current label bounds.
            if (useCenter) {
                return;
            }
            if (inList) {
                this.dataPoint.removeLabelBounds(labelBounds);
            } else {
                dataPoint.getDataLabel().setBounds(null);
            }
        }
    }

    /**
     * Fits a background image into the plot while keeping its aspect ratio. It also scales image
     * pixel coordinates, with y measured up from the bottom, into plot pixels.
     */
    private class ImageInfo {

        private double scale;
        private double height;
        private ImageBackground imageBackground;

        private ImageInfo(double imageWidth, double imageHeight, String imageString) {
            // The field height keeps the image height used by scaleHeight. The width and height
            // locals in the branch below are plot sizes.
            this.height = imageHeight;
            BufferedImage image = null;
            // An empty image string leaves the image null. A decode or read failure is logged and
            // also leaves it null.
            if (StringUtils.isNotEmpty(imageString)) {
                try {
                    image = IOUtils.readImage(new ByteArrayInputStream(Base64.decode(imageString)));
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            // If either image dimension is 0, scale stays 1, the plot bounds are not refitted, and
            // no background is created.
            if (imageWidth != 0 && imageHeight != 0) {
                double width = VanChartMapPlotGlyph.this.getBounds().getWidth();
                double height = VanChartMapPlotGlyph.this.getBounds().getHeight();
                double widthScale = width / imageWidth;
                double heightScale = height / imageHeight;
                // The smaller scale fits both sides. For example, a plot of 800x400 with an image
                // of 400x400 gives widthScale 2 and heightScale 1, so scale is 1 and the fitted
                // width is 400.
                if (widthScale > heightScale) {
                    scale = heightScale;
                    width = scale * imageWidth;
                } else {
                    scale = widthScale;
                    height = scale * imageHeight;
                }
                // The fitted rectangle becomes plotRealBounds, so setBounds and draw use it from
                // now on.
                VanChartMapPlotGlyph.this.plotRealBounds = new Rectangle2D.Double(VanChartMapPlotGlyph.this.getBounds().getX(), VanChartMapPlotGlyph.this.getBounds().getY(), width, height);
                imageBackground = new ImageBackground(image, 2);
            } else {
                scale = 1;
            }
        }

        private double scaleWidth(double x) {
            return x * scale;
        }

        private double scaleHeight(double y) {
            // Flips y, then scales it. For example, with an image height of 400 and scale 1, y =
            // 100 maps to 300.
            return (height - y) * scale;
        }
    }
}
