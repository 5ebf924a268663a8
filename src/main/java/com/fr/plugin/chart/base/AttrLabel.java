package com.fr.plugin.chart.base;

import com.fr.chart.base.DataSeriesCondition;

import com.fr.stable.web.Repository;

public class AttrLabel extends DataSeriesCondition {

    public void setEnable(boolean arg) {
        
    }

    public AttrLabelDetail getAttrLabelDetail() {
        return null;
    }

    public Object getContent() {
        return null;
    }

    public boolean isEnable() {
        return false;
    }

    public Object getPosition() {
        return null;
    }

    public boolean isShowGuidLine() {
        return false;
    }

    public Object toTreeMapPositionLabelJSONObject(Repository arg) {
        return null;
    }

    @Override
    public abstract String getConditionType() {
        return "AttrLabel";
    }
}
