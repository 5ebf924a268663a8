package com.fr.plugin.chart.glyph;

import com.fr.plugin.chart.axis.type.AxisPlotType;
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

public class VanChartDataSeries extends DataSeries<VanChartDataPoint> {

    public VanChartAttrMarker getMarker() {
        return null;
    }

    public AttrBackground getColor() {
        return null;
    }







    public AttrAlpha getAlpha() {
        return null;
    }

    public VanChartAttrLine getAttrLine() {
        return null;
    }


    public VanChartAttrBubble getAttrBubble() {
        return null;
    }


    public Color getDefaultColor() {
        return null;
    }

    public void setParentGlyph(VanChartPlotGlyph parentGlyph) {
        this.parentGlyph = parentGlyph;
    }

    private transient VanChartPlotGlyph parentGlyph;

    public VanChartPlotGlyph getParentGlyph() {
        return parentGlyph;
    }

    public AttrSeriesStackAndAxis getAttrSeriesStackAndAxis() {
        return null;
    }

    public String getChartType() {
        return null;
    }

    public AxisPlotType getAxisPlotType() {
        return null;
    }

    public void addSeriesJSON(JSONObject arg0, Repository arg1, ChartWebPara arg2) {
        
    }

    public void setChartType(String arg) {
        
    }

    public void setDefaultColor(Color arg) {
        
    }



    public void setCategoryNum(Object arg) {
        
    }

    @Override
    public VanChartDataPoint getDataPoint(int index) {
        return (VanChartDataPoint) super.getDataPoint(index);
    }

    public VanChartDataSeries() {
    }

    public VanChartDataSeries(int seriesIndex) {
        super(seriesIndex);
    }
}
