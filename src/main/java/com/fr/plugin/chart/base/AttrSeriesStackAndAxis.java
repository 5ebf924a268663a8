package com.fr.plugin.chart.base;

import com.fr.chart.base.DataSeriesCondition;

public class AttrSeriesStackAndAxis extends DataSeriesCondition {

    public void setXAxisIndex(int arg) {
        
    }

    public void setYAxisIndex(int arg) {
        
    }

    public void setStacked(boolean arg) {
        
    }

    public void setPercentStacked(boolean arg) {
        
    }

    public Object isPercentStacked() {
        return null;
    }

    public Object getXAxisIndex() {
        return null;
    }

    @Override
    public abstract String getConditionType() {
        return "AttrSeriesStackAndAxis";
    }
}
