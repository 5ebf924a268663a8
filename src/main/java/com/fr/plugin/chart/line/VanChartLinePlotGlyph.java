package com.fr.plugin.chart.line;

import com.fr.general.Background;

import com.fr.chart.base.AttrAlpha;
import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;
import com.fr.chart.ChartWebPara;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.MarkerGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.axis.VanChartBaseAxisGlyph;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

public abstract class VanChartLinePlotGlyph extends VanChartRectanglePlotGlyph {


    protected void initMarkerGlyph(VanChartDataSeries arg0, VanChartDataPoint arg1, float arg2, float arg3, Color arg4) {
        
    }

    public MarkerGlyph createMarkerGlyph() {
        return null;
    }

    protected Background getMarkerBackground() {
        return null;
    }




    protected int getMarkerLineStyle() {
        return 0;
    }

    public AttrAlpha getDefaultAttrAlpha() {
        return null;
    }

    protected AttrLabel getDefaultAttrLabel() {
        return null;
    }


    protected AttrLabel defaultAttrLabel;


    protected AttrLabel getAttrLabel(VanChartDataPoint arg) {
        return null;
    }

    protected AttrTooltip getDefaultAttrTooltip() {
        return null;
    }

    protected AttrTooltip defaultAttrTooltip;

    protected String getLabelText(AttrLabel arg0, VanChartDataPoint arg1) {
        return null;
    }

    protected double getPointPresentValue(double arg0, double arg1) {
        return 0;
    }

    protected boolean samePoint(double arg0, double arg1, double arg2, double arg3) {
        return false;
    }

    protected void setSeriesColor(VanChartDataPoint arg0, VanChartDataSeries arg1) {
        
    }

    public void addAlphaJSON(JSONObject arg) {
        
    }

    public VanChartAttrLine getDefaultAttrLine() {
        return null;
    }


    public void createDataPointLabelAfterInstallAxisGlyph() {
        
    }

    public Map<String, List> buildAxisMap(boolean arg) {
        return null;
    }

    public void buildSingleAxisLines(List<List<VanChartDataPoint>> arg0, int arg1) {
        
    }

    public double[] getSeriesMinMaxCateValue(VanChartDataSeries arg0, double[] arg1) {
        return null;
    }

    protected void initValueAxisGlyphMinMaxValue(int arg0, VanChartBaseAxisGlyph arg1) {
        
    }

    public VanChartAttrBubble getDefaultAttrBubble() {
        return null;
    }

    protected void addMarkerToJSON(JSONObject arg0, Repository arg1, VanChartAttrMarker arg2, ChartWebPara arg3) throws JSONException {
        
    }


    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D arg0, Rectangle2D arg1, int arg2, DataPoint arg3) {
        return null;
    }
}
