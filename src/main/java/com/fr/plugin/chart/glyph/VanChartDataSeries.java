package com.fr.plugin.chart.glyph;

import com.fr.chart.chartglyph.DataSeries;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.VanChartBubbleDataPoint;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.map.VanChartMapDataPoint;
import com.fr.plugin.chart.scatter.VanChartScatterDataPoint;
import com.fr.plugin.chart.structure.VanChartStructureDataPoint;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.util.List;

public class VanChartDataSeries extends DataSeries {

    public VanChartAttrMarker getMarker() {
        return null;
    }

    public AttrBackground getColor() {
        return null;
    }

    public void setSeriesName(String arg) {
        
    }

    public void addDataPoint(VanChartScatterDataPoint arg) {
        
    }

    public void addDataPoint(VanChartBubbleDataPoint arg) {
        
    }

    public int getDataPointCount() {
        return 0;
    }

    public VanChartDataPoint getDataPoint(int arg) {
        return null;
    }

    public int getSeriesIndex() {
        return 0;
    }

    public AttrAlpha getAlpha() {
        return null;
    }

    public VanChartAttrLine getAttrLine() {
        return null;
    }

    public String getSeriesName() {
        return null;
    }

    public VanChartAttrBubble getAttrBubble() {
        return null;
    }

    public void addDataPoint(VanChartStructureDataPoint arg) {
        
    }

    public Object getDefaultColor() {
        return null;
    }

    public void setParentGlyph(VanChartPlotGlyph arg) {
        
    }

    public Object getParentGlyph() {
        return null;
    }

    public AttrSeriesStackAndAxis getAttrSeriesStackAndAxis() {
        return null;
    }

    public String getChartType() {
        return null;
    }

    public boolean getAxisPlotType() {
        return false;
    }

    public void addSeriesJSON(JSONObject arg0, Repository arg1, ChartWebPara arg2) {
        
    }

    public void setChartType(String arg) {
        
    }

    public void setDefaultColor(Color arg) {
        
    }

    public void addDataPoint(VanChartMapDataPoint arg) {
        
    }

    public List<VanChartDataPoint> getPoints() {
        return null;
    }

    public void setCategoryNum(Object arg) {
        
    }
}
