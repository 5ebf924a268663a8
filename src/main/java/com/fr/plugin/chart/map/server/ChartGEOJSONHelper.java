package com.fr.plugin.chart.map.server;

import com.fr.decision.webservice.v10.map.geojson.MapDataType;
import com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper;
import com.fr.plugin.chart.drillmap.VanChartDrillMapDataPoint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The drill-down trees of maps: a root (key ROOT_KEY) with the areas of the map file under it.
 */
public class ChartGEOJSONHelper {

    public static final String ROOT_KEY = "rootgeojsonroot";

    /**
     * @return the parameter that chooses the map file of a param path ("param/city/..." gives
     * "city")
     */
    public static String getPresentNameWithPath(String url) {
        // Backslashes become slashes so that Windows-style paths match the prefix: "param\city\x"
        // gives "city". A path outside the param folder gives its first segment, and a path with
        // no slash comes back whole.
        String path = url.replace('\\', '/');
        String prefix = MapDataType.PARAM.getStringType() + "/";
        String rest = path.startsWith(prefix) ? path.substring(prefix.length()) : path;
        int end = rest.indexOf('/');
        return end < 0 ? rest : rest.substring(0, end);
    }

    /**
     * @return the root and every area (the leaves) by name
     */
    public static Map<String, VanChartDrillMapDataPoint> getMapRootNodeAndAllLeafs(String url) {
        Map<String, VanChartDrillMapDataPoint> map = new LinkedHashMap<String, VanChartDrillMapDataPoint>();
        // The root is level 0 and every area is level 1; there are no deeper levels.
        VanChartDrillMapDataPoint root = createNode(ROOT_KEY, 0);
        map.put(ROOT_KEY, root);
        // The map keeps insertion order: the root first, then the areas in file order.
        for (VanChartDrillMapDataPoint leaf : areas(url, root).values()) {
            map.put(leaf.getMapAreaName(), leaf);
        }
        return map;
    }

    /**
     * @return the nodes of each level by name: the root at level 0, the areas at level 1
     */
    public static Map<Integer, Map<String, VanChartDrillMapDataPoint>> getMapRootNodeAndAllLevelNodes(String url) {
        Map<Integer, Map<String, VanChartDrillMapDataPoint>> levels = new LinkedHashMap<Integer, Map<String, VanChartDrillMapDataPoint>>();
        VanChartDrillMapDataPoint root = createNode(ROOT_KEY, 0);
        Map<String, VanChartDrillMapDataPoint> rootLevel = new LinkedHashMap<String, VanChartDrillMapDataPoint>();
        rootLevel.put(ROOT_KEY, root);
        levels.put(0, rootLevel);
        levels.put(1, areas(url, root));
        return levels;
    }

    /**
     * The areas are also attached to the root as children, so the root carries the whole tree.
     * Without a map file, the result is empty and the root has no children.
     */
    private static Map<String, VanChartDrillMapDataPoint> areas(String url, VanChartDrillMapDataPoint root) {
        Map<String, VanChartDrillMapDataPoint> areas = new LinkedHashMap<String, VanChartDrillMapDataPoint>();
        JSONMapper json = CompatibleGEOJSONHelper.getGeoJSON(url);
        if (json != null) {
            for (String name : json.calculateAreaNames()) {
                VanChartDrillMapDataPoint node = createNode(name, 1);
                root.addChildren(node);
                areas.put(name, node);
            }
        }
        return areas;
    }

    private static VanChartDrillMapDataPoint createNode(String name, int level) {
        VanChartDrillMapDataPoint node = new VanChartDrillMapDataPoint();
        node.setMapAreaName(name);
        node.setLevel(level);
        return node;
    }
}
