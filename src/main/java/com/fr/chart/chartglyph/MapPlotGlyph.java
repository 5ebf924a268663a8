/*
 * Plots a map chart whose areas are the data points of the shown map. calculateGlyphFromAreaValue
 * must run first: it fills rawShapes with every point whose series name equals mapName and whose
 * outline is found. calculateMapTitlePercentValue, layoutDataSeriesGlyph and drawSeries then work
 * only on those points. Layout scales the joint outline of all areas into the plot bounds and
 * wraps each scaled outline in a ShapeGlyph coloured by series index. For bubble, pie or column
 * types it also sets a small chart at the area centre, which drawSeries paints after the areas.
 */
package com.fr.chart.chartglyph;

import com.fr.base.MapXMLHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartEnumDefinitions;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartdata.MapChartData;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * 地图: the areas of the shown map filled by the colour band of their value; with a combined
 * type, a small bubble, pie or column chart is drawn on every area that has data.
 */
public class MapPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -8093463574213768622L;
    /**
     * Half the share of the shorter plot side that a combined chart takes; the chart's square side
     * is twice this, 20 percent.
     */
    private static final double COMBINE_SHARE = 0.1;

    private MapChartData mapData;
    private String mapName = "";
    private boolean svgMap = true;
    private boolean heatMap = false;
    private int heatIndex = 0;
    private ChartEnumDefinitions.MapType mapType = ChartEnumDefinitions.MapType.Map_Normal;
    private MapHotAreaColor areaColors = new MapHotAreaColor();
    private BubblePlotGlyph bubblePlotGlyph;
    private PiePlotGlyph piePlotGlyph;
    private Bar2DPlotGlyph bar2DPlotGlyph;
    /**
     * Data points of the shown map, each mapped to its outline in map coordinates before scaling.
     */
    private transient Map<DataPoint4Map, GeneralPath> rawShapes = new HashMap<DataPoint4Map, GeneralPath>();

    public void setMapData(MapChartData mapData) {
        this.mapData = mapData;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapName() {
        return mapName;
    }

    public void setSvgMap(boolean svgMap) {
        this.svgMap = svgMap;
    }

    public void setHeatMap(boolean heatMap) {
        this.heatMap = heatMap;
    }

    public void setHeatIndex(int heatIndex) {
        this.heatIndex = heatIndex;
    }

    public void setMapType(ChartEnumDefinitions.MapType mapType) {
        this.mapType = mapType;
    }

    public void setAreaColors(MapHotAreaColor areaColors) {
        if (areaColors != null) {
            this.areaColors = areaColors;
        }
    }

    public void setBubblePlotGlyph(BubblePlotGlyph bubblePlotGlyph) {
        this.bubblePlotGlyph = bubblePlotGlyph;
    }

    public void setPiePlotGlyph(PiePlotGlyph piePlotGlyph) {
        this.piePlotGlyph = piePlotGlyph;
    }

    public void setBar2DPlotGlyph(Bar2DPlotGlyph bar2DPlotGlyph) {
        this.bar2DPlotGlyph = bar2DPlotGlyph;
    }

    /**
     * A point belongs to the shown map when its series name equals the map name.
     */
    private boolean isShownLayer(DataPoint4Map dp) {
        return ComparatorUtils.equals(dp.getSeriesName(), mapName);
    }

    /**
     * @return the outline of an area of a map, null when the map or the area is unknown
     */
    private GeneralPath findShape(String layer, String areaKey) {
        // SVG maps supply their outlines ready made, looked up by area name.
        if (svgMap) {
            MapSvgAttr attr = MapSvgXMLHelper.getInstance().getMapAttr(layer);
            return attr == null ? null : attr.getShapeValue(areaKey);
        }
        Object attr = MapXMLHelper.getInstance().getMapAttr(layer);
        if (!(attr instanceof MapAttr)) {
            return null;
        }
        // Other maps store an area as a point list, which is turned into a closed polygon; an area
        // with no points gives no shape.
        MapShapeValue value = ((MapAttr) attr).getShapeValue(areaKey);
        if (value == null || value.getShape() == null || value.getShape().length == 0) {
            return null;
        }
        GeneralPath path = new GeneralPath();
        Point[] points = value.getShape();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.closePath();
        return path;
    }

    /**
     * Finds the outline of every area of the shown map and colours it by its band.
     */
    public void calculateGlyphFromAreaValue() {
        // Rebuilt from scratch on each call, so areas of a map shown earlier do not linger.
        rawShapes = new HashMap<DataPoint4Map, GeneralPath>();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int i = 0; i < series.getDataPointCount(); i++) {
                if (!(series.getDataPoint(i) instanceof DataPoint4Map)) {
                    continue;
                }
                DataPoint4Map dp = (DataPoint4Map) series.getDataPoint(i);
                if (!isShownLayer(dp)) {
                    continue;
                }
                // Areas without an outline are left out, so they are neither drawn nor counted in
                // the percentages.
                GeneralPath path = findShape(mapName, dp.getCategoryOriginalName());
                if (path != null) {
                    rawShapes.put(dp, path);
                }
            }
        }
    }

    /**
     * Gives every area the share of its value in the total of its title set.
     */
    public void calculateMapTitlePercentValue() {
        // Absolute values are summed, so a negative value counts toward the total by its size.
        double total = 0;
        for (DataPoint4Map dp : rawShapes.keySet()) {
            if (!dp.isValueIsNull()) {
                total += Math.abs(dp.getValue());
            }
        }
        for (DataPoint4Map dp : rawShapes.keySet()) {
            // Example: values 30 and -10 plus a null value give a total of 40 and shares of 0.75,
            // 0.25 and 0; with a zero total every share is 0.
            dp.setPercentValue(total == 0 || dp.isValueIsNull() ? 0 : Math.abs(dp.getValue()) / total);
        }
    }

    /**
     * @return the first area of the shown map, whose values head the combined legend
     */
    public DataPoint4Map getCurrentMapDataPoint() {
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int i = 0; i < series.getDataPointCount(); i++) {
                // Scans the series in order and takes the first point of the shown map that has an
                // area value.
                if (series.getDataPoint(i) instanceof DataPoint4Map && isShownLayer((DataPoint4Map) series.getDataPoint(i))
                        && ((DataPoint4Map) series.getDataPoint(i)).getAreaValue() != null) {
                    return (DataPoint4Map) series.getDataPoint(i);
                }
            }
        }
        return null;
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        // maps have no axes
    }

    /**
     * Scales the map to the plot, keeping its proportions, and gives every area its shape.
     */
    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        // The union of all outlines gives the extent of the shown map; nothing is laid out when
        // there are no areas or the extent is flat.
        Rectangle2D all = null;
        for (GeneralPath path : rawShapes.values()) {
            all = all == null ? path.getBounds2D() : all.createUnion(path.getBounds2D());
        }
        if (all == null || all.getWidth() <= 0 || all.getHeight() <= 0) {
            return;
        }
        Rectangle2D b = getBounds();
        // One scale for both axes keeps the map's proportions, and the leftover space is split
        // evenly on both sides. Example: for a 400 by 300 plot and a map extent at 100,50 sized
        // 200 by 100, the scale is min(2,3)=2, so the map becomes 400 by 200 and its corner lands
        // at 0,50.
        double scale = Math.min(b.getWidth() / all.getWidth(), b.getHeight() / all.getHeight());
        AffineTransform transform = new AffineTransform();
        transform.translate((b.getWidth() - all.getWidth() * scale) / 2, (b.getHeight() - all.getHeight() * scale) / 2);
        transform.scale(scale, scale);
        // The steps apply last first: each point is moved by the extent origin, then scaled, then
        // centred.
        transform.translate(-all.getX(), -all.getY());
        for (Map.Entry<DataPoint4Map, GeneralPath> entry : rawShapes.entrySet()) {
            DataPoint4Map dp = entry.getKey();
            Shape shape = transform.createTransformedShape(entry.getValue());
            ShapeGlyph area = new ShapeGlyph(shape);
            // Areas without a value are white; all others take the band colour of their series
            // index.
            Color color = dp.isValueIsNull() ? Color.white : areaColors.getColorByIndex(dp.getSeriesIndex());
            area.setBackground(ColorBackground.getInstance(color));
            area.setBorderStyle(1);
            area.setBorderColor(Color.gray);
            dp.setDrawImpl(area);
            dealDataPointLabel(dp, resolution);
            placeCombineGlyph(dp, shape.getBounds2D(), resolution);
        }
        // Runs once after every area has its label, so that all labels are arranged together.
        dealLabelBoundsInOrder();
    }

    private void placeCombineGlyph(DataPoint4Map dp, Rectangle2D areaBounds, int resolution) {
        PlotGlyph combine = mapType == ChartEnumDefinitions.MapType.Map_Bubble ? bubblePlotGlyph
                : mapType == ChartEnumDefinitions.MapType.Map_Pie ? piePlotGlyph
                : mapType == ChartEnumDefinitions.MapType.Map_Column ? bar2DPlotGlyph : null;
        // Only bubble, pie and column types have a combined plot, and only areas with an area
        // value get one.
        if (combine == null || dp.getAreaValue() == null) {
            return;
        }
        Rectangle2D b = getBounds();
        // Example: a 400 by 300 plot gives a 60 by 60 chart centred on the area's bounding box.
        double size = Math.min(b.getWidth(), b.getHeight()) * COMBINE_SHARE * 2;
        ChartGlyph chart = new ChartGlyph();
        chart.setPlotGlyph(combine);
        chart.setBounds(new Rectangle2D.Double(areaBounds.getCenterX() - size / 2, areaBounds.getCenterY() - size / 2, size, size));
        dp.setCombineGlyph(chart);
    }

    @Override
    protected void drawSeries(Graphics g, int resolution) {
        super.drawSeries(g, resolution);
        // Combined charts are painted after all areas, so no area covers them.
        for (DataPoint4Map dp : rawShapes.keySet()) {
            dp.drawCombine(g, resolution);
        }
    }

    @Override
    public boolean isSupportLegend() {
        // A plain SVG map without heat colouring has no legend; heat maps, combined types and
        // non-SVG maps do.
        return heatMap || mapType != ChartEnumDefinitions.MapType.Map_Normal || !svgMap;
    }

    @Override
    public String getPlotGlyphType() {
        return "MapPlotGlyph";
    }

    @Override
    public String getChartType() {
        return "map";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("mapName", mapName);
        jo.put("isSvgMap", svgMap);
        jo.put("isHeatMap", heatMap);
        jo.put("heatIndex", heatIndex);
        jo.put("mapType", mapType.toString());
        jo.put("areaColors", areaColors.toJSONObject());
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MapPlotGlyph cloned = (MapPlotGlyph) super.clone();
        // The copy gets its own map holding the same point and outline objects, so recomputing
        // shapes on one does not change the other's map.
        cloned.rawShapes = new HashMap<DataPoint4Map, GeneralPath>(rawShapes);
        return cloned;
    }
}
