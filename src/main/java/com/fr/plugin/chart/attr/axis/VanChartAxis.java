package com.fr.plugin.chart.attr.axis;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.plugin.chart.type.AxisTickLineType;

public class VanChartAxis {

    public void setMainGridStyle(int arg) {
        
    }

    public void setMainTickLine(AxisTickLineType arg) {
        
    }

    public void setAxisStyle(int arg) {
        
    }

    public void setShowAxisLabel(boolean arg) {
        
    }

    public Object createAxisGlyph(ChartData arg) {
        return null;
    }

    public void setPercentage(Object arg) {
        
    }
}
