package com.fr.plugin.chart.structure;

import com.fr.plugin.chart.glyph.VanChartDataPoint;

import java.util.List;

public class VanChartStructureDataPoint extends VanChartDataPoint {

    public Object getParentID() {
        return null;
    }

    public void setParent(VanChartStructureDataPoint arg) {
        
    }

    public void addChild(VanChartStructureDataPoint arg) {
        
    }


    public void setNodeID(Object arg) {
        
    }

    public void setParentID(Object arg) {
        
    }



    public void setDepth(int arg) {
        
    }

    public List<VanChartStructureDataPoint> getChildren() {
        return null;
    }
}
