package com.fr.plugin.chart.map;

import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.map.data.MapAreaNameValue;

public class VanChartMapDataPoint extends VanChartDataPoint {




    public void setChartType(String arg) {
        
    }

    public void setMapAreaNameValue(MapAreaNameValue arg) {
        
    }
}
