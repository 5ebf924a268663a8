package com.fr.plugin.chart.drillmap;

import com.fr.chart.ChartWebPara;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.map.VanChartMapDataPoint;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the drill tree of a drill-down map: an area of one level, with its children (the
 * areas of the next level inside it), its first series (the points drawn when the map shows this
 * node's level) and the other series by name.
 */
public class VanChartDrillMapDataPoint extends VanChartMapDataPoint {

    private int level;
    private VanChartDrillMapDataPoint parent;
    private final List<VanChartDrillMapDataPoint> children = new ArrayList<VanChartDrillMapDataPoint>();
    /**
     * Starts false; setValid and setFalseValid only switch this flag.
     */
    private boolean valid = false;
    private String chartType;
    private String mapAreaName;
    private VanChartDataSeries firstSeries;
    private final Map<String, VanChartDataSeries> otherSeriesMap = new LinkedHashMap<String, VanChartDataSeries>();
    private JSONObject drillDownJSON;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public VanChartDrillMapDataPoint getParent() {
        return parent;
    }

    public void setParent(VanChartDrillMapDataPoint parent) {
        this.parent = parent;
    }

    /**
     * The child gets this node as its parent. A null child is ignored.
     */
    public void addChildren(VanChartDrillMapDataPoint child) {
        if (child != null) {
            child.setParent(this);
            children.add(child);
        }
    }

    public List<VanChartDrillMapDataPoint> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid() {
        this.valid = true;
    }

    public void setFalseValid() {
        this.valid = false;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getMapAreaName() {
        return mapAreaName;
    }

    public void setMapAreaName(String mapAreaName) {
        this.mapAreaName = mapAreaName;
    }

    /**
     * Makes the children this node's first series (named), once.
     */
    public void setFirstSeriesName(String seriesName, String chartType) {
        // The children are taken only on the first call, so children added later are not in the
        // first series. Later calls still rename it and change its chart type.
        if (firstSeries == null) {
            firstSeries = new VanChartDataSeries();
            for (VanChartDrillMapDataPoint child : children) {
                firstSeries.addDataPoint(child);
            }
        }
        firstSeries.setSeriesName(seriesName);
        firstSeries.setChartType(chartType);
    }

    public VanChartDataSeries getFirstSeries() {
        return firstSeries;
    }

    public Map<String, VanChartDataSeries> getOtherSeriesMap() {
        return otherSeriesMap;
    }

    /**
     * Adds a point of another series under this node.
     */
    public void addOtherSeriesPoint(String chartType, String seriesName, VanChartDrillMapDataPoint point) {
        // Series are kept by name in insertion order. The chart type is set only when a name first
        // appears.
        VanChartDataSeries series = otherSeriesMap.get(seriesName);
        if (series == null) {
            series = new VanChartDataSeries();
            series.setSeriesName(seriesName);
            series.setChartType(chartType);
            otherSeriesMap.put(seriesName, series);
        }
        // The point is parented here but not added to the children, so it never joins the first
        // series and does not affect isLeaf.
        point.setParent(this);
        series.addDataPoint(point);
    }

    /**
     * @return the child of the first series for the area, or null
     */
    public VanChartDrillMapDataPoint getPointWithAreaNameFromFirstSeries(Object areaName) {
        // When two children share an area name, the first one added wins.
        for (VanChartDrillMapDataPoint child : children) {
            if (ComparatorUtils.equals(child.getMapAreaName(), areaName)) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the point of the series (first or other) for the area, or null
     */
    public VanChartDrillMapDataPoint getDataPointWithSeriesNameAndAreaName(String seriesName, String areaName) {
        // Another series of that name takes precedence. The first series is consulted only when no
        // other series matches, and its points are found among the children.
        VanChartDataSeries series = otherSeriesMap.get(seriesName);
        if (series == null) {
            return firstSeries != null && ComparatorUtils.equals(firstSeries.getSeriesName(), seriesName) ? getPointWithAreaNameFromFirstSeries(areaName) : null;
        }
        // Points that are not drill-map points are skipped.
        for (VanChartDataPoint point : series.getPoints()) {
            if (point instanceof VanChartDrillMapDataPoint && ComparatorUtils.equals(((VanChartDrillMapDataPoint) point).getMapAreaName(), areaName)) {
                return (VanChartDrillMapDataPoint) point;
            }
        }
        return null;
    }

    /**
     * @return whether there is nothing to drill into from here
     */
    public boolean noDrillDown(Repository repository) {
        // The repository is not consulted. A preset drill-down JSON counts as something to drill
        // into, even on a leaf.
        return children.isEmpty() && drillDownJSON == null;
    }

    /**
     * @return the series of the next level, for drilling into this area in the browser
     */
    public JSONObject getDrillDownJSON(Repository repository, ChartWebPara para) throws JSONException {
        // A preset JSON is returned as it is; otherwise a new one is built on every call.
        if (drillDownJSON != null) {
            return drillDownJSON;
        }
        JSONObject jo = new JSONObject();
        addSeriesListToJSON(repository, jo, para);
        return jo;
    }

    public void setDrillDownJSON(JSONObject drillDownJSON) {
        this.drillDownJSON = drillDownJSON;
    }

    /**
     * Puts the first and the other series of this node into the JSON as "series".
     */
    public void addSeriesListToJSON(Repository repository, JSONObject jo, ChartWebPara para) throws JSONException {
        // The first series, when present, is always at index 0 of "series", followed by the others
        // in insertion order.
        JSONArray series = new JSONArray();
        if (firstSeries != null) {
            JSONObject first = new JSONObject();
            firstSeries.addSeriesJSON(first, repository, para);
            series.put(first);
        }
        for (VanChartDataSeries other : otherSeriesMap.values()) {
            JSONObject o = new JSONObject();
            other.addSeriesJSON(o, repository, para);
            series.put(o);
        }
        jo.put("series", series);
    }
}
