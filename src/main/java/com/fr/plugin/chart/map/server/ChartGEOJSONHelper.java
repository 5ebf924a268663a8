package com.fr.plugin.chart.map.server;

import com.fr.plugin.chart.drillmap.VanChartDrillMapDataPoint;
import java.util.Map;

public class ChartGEOJSONHelper {

    public static String getPresentNameWithPath(String arg) {
        return null;
    }

    public static Map<String, VanChartDrillMapDataPoint> getMapRootNodeAndAllLeafs(String arg) {
        return null;
    }

    public static Map<Integer, Map<String, VanChartDrillMapDataPoint>> getMapRootNodeAndAllLevelNodes(String arg) {
        return null;
    }
}
