package com.fr.plugin.chart.pie;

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

public abstract class VanChartPiePlotGlyph {

    public int getSeriesSize() {
        return 0;
    }

    public Color[] getDefaultColors(int arg) {
        return null;
    }

    public void createDataLabel4EveryPoint(VanChartDataPoint arg0, VanChartDataSeries arg1, Color[] arg2, int arg3) {
        
    }

    public void createDataLabel4EveryPoint(VanChartMultiPieDataPoint arg0, VanChartDataSeries arg1, Color[] arg2, int arg3) {
        
    }

    public double getWholeAngle() {
        return 0;
    }

    protected double radius;

    public double getInnerRadiusPercent() {
        return 0;
    }

    public Object getLabelDim(VanChartMultiPieDataPoint arg0, int arg1) {
        return null;
    }

    public Object getConditionCollection() {
        return null;
    }

    public void createDataPointLabelAfterInstallAxisGlyph() {
        
    }

    public void clearList() {
        
    }

    public Object getSeries(int arg) {
        return null;
    }

    public void sortList(boolean arg) {
        
    }

    public boolean isExistOuterLabels() {
        return false;
    }

    protected Object leftUp;

    protected Object leftDown;

    protected Object rightUp;

    protected Object rightDown;

    public Rectangle2D getBounds() {
        return null;
    }

    public double getCategoryCount() {
        return 0;
    }

    protected Object radiusPercent;

    public String getChartType() {
        return null;
    }

    public void dealPlotHotAttr(Repository arg) {
        
    }

    public boolean isTreeSeries() {
        return false;
    }

    public String getSeriesKey(JSONObject arg) throws JSONException {
        return null;
    }

    public Object getLabelDim(VanChartTreeMapDataPoint arg0, int arg1) {
        return null;
    }

    public Object getDefaultColors() {
        return null;
    }

    protected String getLabelText(AttrLabel arg0, VanChartDataPoint arg1) {
        return null;
    }

    public LineMarkerIcon getLegendMarkerIcon(VanChartDataSeries arg0, Color[] arg1) {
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

    public void changeInfoWithCondition(GeneralInfo arg0, VanChartTreeMapDataPoint arg1) {
        
    }
}
