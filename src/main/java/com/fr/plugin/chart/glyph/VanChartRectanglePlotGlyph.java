package com.fr.plugin.chart.glyph;

import com.fr.chart.ChartWebPara;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.base.Position;
import com.fr.plugin.chart.glyph.axis.VanChartBaseAxisGlyph;
import com.fr.plugin.chart.glyph.axis.VanChartCategoryAxisGlyph;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.text.Format;
import java.util.List;
import java.util.Map;

public abstract class VanChartRectanglePlotGlyph extends VanChartPlotGlyph {




    public void setLegendItemList(List<String> arg) {
        
    }



    public int getLegendSeriesSize() {
        return 0;
    }

    protected java.util.Map<String, com.fr.general.Background> legendBackgroundMap = new java.util.HashMap<String, com.fr.general.Background>();

    public Color[] createColors4Legend() {
        return null;
    }

    protected java.util.List<String> legendItemList = new java.util.ArrayList<String>();

    public LegendItem[] createDataSheetLegendItems() {
        return null;
    }

    protected DataSheetGlyph initDataSheetGlyph(FRFont arg0, Format arg1, DataSheet arg2) {
        return null;
    }

    protected VanChartDataSeries getSeriesFromAll(int arg) {
        return null;
    }

    protected Color getAttrLineColor(VanChartDataSeries arg0, Color[] arg1) {
        return null;
    }



    public Object getXAxisGlyphList() {
        return null;
    }

    public Object getYAxisGlyphList() {
        return null;
    }





    public void drawInfo(Graphics arg0, int arg1) {
        
    }

    protected void initCategoryAxisMinAndMaxValue(int arg0, VanChartCategoryAxisGlyph arg1) {
        
    }

    protected void initValueAxisGlyphMinMaxValue(int arg0, VanChartBaseAxisGlyph arg1) {
        
    }

    public int getValueAxisIndex(AttrSeriesStackAndAxis arg) {
        return 0;
    }

    public Object getCateAxisIndex(AttrSeriesStackAndAxis arg) {
        return null;
    }

    public void getSeriesValue(Map<String,Map<String,Number>> arg0, VanChartDataSeries arg1, AttrSeriesStackAndAxis arg2, VanChartBaseAxisGlyph arg3) {
        
    }

    public String getDataMapKey(VanChartDataSeries arg) {
        return null;
    }

    public void addXAxisJSON(JSONObject arg0, Repository arg1) throws JSONException {
        
    }

    protected java.util.List<com.fr.chart.chartglyph.AxisGlyph> xAxisGlyphList = new java.util.ArrayList<com.fr.chart.chartglyph.AxisGlyph>();

    public void addYAxisJSON(JSONObject arg0, Repository arg1) throws JSONException {
        
    }

    protected java.util.List<com.fr.chart.chartglyph.AxisGlyph> yAxisGlyphList = new java.util.ArrayList<com.fr.chart.chartglyph.AxisGlyph>();


    public void addPolarJSON(JSONObject arg0, Repository arg1) throws JSONException {
        
    }

    public Position getPosition() {
        return null;
    }

    protected void addNotNullSeriesJSON(JSONObject arg0, Repository arg1, ChartWebPara arg2) throws JSONException {
        
    }

    protected void recordWebPreview() {
        
    }

    public Object getCategoryNum() {
        return null;
    }

    protected void initXAxisLabelDrawPosition(int arg0, VanChartBaseAxisGlyph arg1) {
        
    }

    public void setAxisLabelDrawBetween(VanChartBaseAxisGlyph arg) {
        
    }





    public void addXAxisGlyph(Object arg) {
        
    }

    public void addYAxisGlyph(Object arg) {
        
    }

    public void setXAxisGlyphList(Object arg) {
        
    }

    public void setYAxisGlyphList(Object arg) {
        
    }

    public VanChartBaseAxisGlyph getCateAxis(Object arg) {
        return null;
    }

    public void initDataSeriesBandsDefaultMinMaxValue(Object arg0, Object arg1, List<Integer> arg2) {
        
    }
}
