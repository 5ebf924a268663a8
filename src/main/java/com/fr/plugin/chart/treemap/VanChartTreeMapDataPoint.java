package com.fr.plugin.chart.treemap;

import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;
import java.util.List;

public class VanChartTreeMapDataPoint {

    public void setValue(double arg) {
        
    }

    public void addDataPointInOder(VanChartMultiPieDataPoint arg0, boolean arg1) {
        
    }

    public void setX(int arg) {
        
    }

    public void setY(int arg) {
        
    }

    public void setDx(double arg) {
        
    }

    public void setDy(double arg) {
        
    }

    public void setArea(double arg) {
        
    }

    public boolean getValue() {
        return false;
    }

    public List getChildDataPointList() {
        return null;
    }

    public Object getX() {
        return null;
    }

    public Object getY() {
        return null;
    }

    public Object getDx() {
        return null;
    }

    public Object getDy() {
        return null;
    }

    public Object getArea() {
        return null;
    }

    public void setX(double arg) {
        
    }

    public void setY(double arg) {
        
    }

    public boolean isLeafPoint() {
        return false;
    }

    public TextGlyph getDataLabel() {
        return null;
    }

    public AttrLabel getLabel() {
        return null;
    }

    public void setDrawImpl(ShapeGlyph arg) {
        
    }
}
