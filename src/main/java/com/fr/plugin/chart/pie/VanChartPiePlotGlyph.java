package com.fr.plugin.chart.pie;

import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.chart.chartglyph.GeneralInfo;

import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;
import com.fr.plugin.chart.treemap.VanChartTreeMapDataPoint;
import com.fr.plugin.chart.treemap.legend.TreeMapMarkerIcon;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.geom.Rectangle2D;

public abstract class VanChartPiePlotGlyph extends VanChartPlotGlyph {





    public double getWholeAngle() {
        return 0;
    }

    protected double radius;

    public double getInnerRadiusPercent() {
        return 0;
    }

    public Rectangle2D getLabelDim(VanChartMultiPieDataPoint arg0, int arg1) {
        return null;
    }


    public void createDataPointLabelAfterInstallAxisGlyph() {
        
    }

    public void clearList() {
        
    }


    public void sortList(boolean arg) {
        
    }

    public boolean isExistOuterLabels() {
        return false;
    }

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> leftUp = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> leftDown = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> rightUp = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();

    protected java.util.List<com.fr.plugin.chart.multilayer.PointAndAngle> rightDown = new java.util.ArrayList<com.fr.plugin.chart.multilayer.PointAndAngle>();



    protected double radiusPercent = 1;




    public String getSeriesKey(JSONObject arg) throws JSONException {
        return null;
    }


    public Color[] getDefaultColors() {
        return com.fr.chart.base.ChartConstants.CHART_COLOR_ARRAY;
    }

    protected String getLabelText(AttrLabel arg0, VanChartDataPoint arg1) {
        return null;
    }


    public void dealMarkerIconCondition(TreeMapMarkerIcon arg0, VanChartDataSeries arg1, Color[] arg2) {
        
    }

    protected void addLabelJSON(JSONObject arg0, AttrLabel arg1, Repository arg2) throws JSONException {
        
    }

    public void changeInfoWithCondition(GeneralInfo arg0, VanChartMultiPieDataPoint arg1) {
        
    }

    public void dealLabelBoundsOverLay(Object arg0, int arg1, int arg2, double arg3, double arg4, boolean arg5) {
        
    }

    public double dealEachArea(Object arg0, int arg1, int arg2) {
        return 0;
    }


    private double startAngle = 0;

    public double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Pies have no axes.
     */
    @Override
    public void layoutAxisGlyph(int resolution) {
    }
}
