package com.fr.plugin.chart.map;

import com.fr.plugin.chart.map.data.MapAreaNameValue;

public class VanChartMapDataPoint {

    public void setSeriesName(String arg) {
        
    }

    public void setSeriesIndex(int arg) {
        
    }

    public void setValueIsNull(boolean arg) {
        
    }

    public void setChartType(String arg) {
        
    }

    public void setMapAreaNameValue(MapAreaNameValue arg) {
        
    }
}
