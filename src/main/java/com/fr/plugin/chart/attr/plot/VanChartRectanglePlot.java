package com.fr.plugin.chart.attr.plot;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.attr.axis.VanChartAxis;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.custom.VanChartCustomPlotGlyph;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.util.List;

public abstract class VanChartRectanglePlot extends VanChartPlot {




    public List<Object> getYAxisList() {
        return null;
    }

    public void setStackAndAxisCondition(ConditionCollection arg) {
        
    }

    protected void dealDataSeriesCustomCondition(VanChartDataSeries arg0, ConditionCollection arg1) {
        
    }

    protected void dealDataPointCustomCondition(VanChartDataPoint arg0, ConditionCollection arg1, VanChartDataSeries arg2) {
        
    }


    public VanChartAxis getDefaultValueAxis(AttrSeriesStackAndAxis arg) {
        return null;
    }



    protected void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph arg) {
        
    }

    protected java.util.Map<String, java.awt.Color> seriesColorMap = new java.util.HashMap<String, java.awt.Color>();





    public Object isAxisRotation() {
        return null;
    }

    protected void addSeries2PlotGlyph(VanChartPlotGlyph arg0, ChartData arg1) {
        
    }

    public void dealLegendColorMap(VanChartCustomPlotGlyph arg) {
        
    }






    public Object getCustomType() {
        return null;
    }


    public boolean isCustomChart() {
        return false;
    }




    protected void readPlotXML(XMLableReader arg) {
        
    }


    public void installAxisGlyph(VanChartRectanglePlotGlyph arg0, ChartData arg1) {
        
    }

    protected List<VanChartAxis> xAxisList;

    protected List<VanChartAxis> yAxisList;



    public void addAttributeConfig(JSONObject arg0, JSONArray arg1, Repository arg2, ChartDataDefinitionProvider arg3) {
        
    }

    public void addTypicalPlotAttrConfig(JSONObject arg0, Repository arg1, ChartDataDefinitionProvider arg2) {
        
    }
}
