package com.fr.plugin.chart.base;

import com.fr.chart.base.DataSeriesCondition;

public class VanChartAttrLine extends DataSeriesCondition {

    public void setLineWidth(int arg) {
        
    }

    public int getLineWidth() {
        return 0;
    }

    public void setNullValueBreak(boolean arg) {
        
    }

    @Override
    public abstract String getConditionType() {
        return "VanChartAttrLine";
    }
}
