/*
 * Turns Gantt chart settings into the JSON a web client draws from. Callers fill the glyph through
 * its setters: process map, header names, the two axes, dependency links and the link line style.
 * getPlotOptionsJSON adds marker, newLine and links entries to the parent's plot options.
 * addOtherJSON then writes a processes object for the process table and a timeAxis object, with
 * each style rendered through GanttAxisStyleAttr.toJSONObject. Label and tooltip defaults are
 * looked up from the condition collection and cached in fields.
 */
package com.fr.plugin.chart.gantt;

import com.fr.chart.ChartWebPara;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.gantt.attr.AttrGanttLabel;
import com.fr.plugin.chart.gantt.attr.AttrGanttTooltip;
import com.fr.plugin.chart.gantt.attr.GanttAxisStyleAttr;
import com.fr.plugin.chart.gantt.attr.GanttProcessAxis;
import com.fr.plugin.chart.gantt.attr.GanttTimeAxis;
import com.fr.plugin.chart.gantt.data.chartdata.Process;
import com.fr.plugin.chart.gantt.data.chartdata.VanGanttLink;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.util.List;
import java.util.Map;

@EnableMetrics
public class VanChartGanttPlotGlyph extends VanChartPlotGlyph {
    private boolean seriesNewLineEnable = false;
    /**
     * Line style for the dependency links; getPlotOptionsJSON converts these into the color string
     * and line style passed to ganttLink, so they have no effect while ganttLink is null.
     */
    private int lineWidth = 1;
    private Color lineColor = new Color(138, 138, 138);

    /**
     * processMap goes to ToJSONHelper.addProcessCategories, and each headerNameList entry yields
     * one header cell plus one body style.
     */
    private Map<String, Process> processMap;
    private List<String> headerNameList;
    /**
     * Both axes are read without null checks in addOtherJSON, so they must be set before it runs.
     */
    private GanttProcessAxis processAxis;
    private GanttTimeAxis timeAxis;
    private VanGanttLink ganttLink;

    private AttrGanttLabel defaultAttrGanttLabel;
    private AttrGanttTooltip defaultAttrGanttTooltip;

    public void setSeriesNewLineEnable(boolean seriesNewLineEnable) {
        this.seriesNewLineEnable = seriesNewLineEnable;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }
    
    public void setProcessMap(Map<String, Process> processMap) {
        this.processMap = processMap;
    }
    
    public void setHeaderNameList(List<String> headerNameList) {
        this.headerNameList = headerNameList;
    }
    
    public void setProcessAxis(GanttProcessAxis processAxis) {
        this.processAxis = processAxis;
    }
    
    public void setTimeAxis(GanttTimeAxis timeAxis) {
        this.timeAxis = timeAxis;
    }
    
    public void setGanttLink(VanGanttLink ganttLink) {
        this.ganttLink = ganttLink;
    }

    @Override
    protected AttrLabel getDefaultAttrLabel() {
        // The lookup runs only while the cache is null; a found label is reused on every later
        // call, and a null result is looked up again next time.
        if (this.defaultAttrGanttLabel == null) {
            this.defaultAttrGanttLabel = getConditionCollection().getDefaultAttr().getExisted(AttrGanttLabel.class);
        }
        return this.defaultAttrGanttLabel;
    }

    @Override
    protected AttrTooltip getDefaultAttrTooltip() {
        if (this.defaultAttrGanttTooltip == null) {
            this.defaultAttrGanttTooltip = getConditionCollection().getDefaultAttr().getExisted(AttrGanttTooltip.class);
        }
        return this.defaultAttrGanttTooltip;
    }

    @Override
    @Focus(id = "preview.com.fr.van.chart.gantt", text = "preview van chart gantt", source = Original.EMBED)
    protected void recordWebPreview() {
    }

    @Override
    public String getChartType() {
        return "gantt";
    }

    @Override
    public JSONObject getPlotOptionsJSON(Repository data, boolean isJSDraw, ChartWebPara para) throws JSONException {
        JSONObject jo = super.getPlotOptionsJSON(data, isJSDraw, para);
        
        VanChartAttrMarker defaultAttrMarker = getDefaultAttrMarker();
        // A common marker sends its background color, when present, and a marker type name. A
        // non-common marker with an image background sends its symbol as markType instead. Any
        // other marker adds neither key.
        if (defaultAttrMarker != null) {
            if (defaultAttrMarker.isCommon()) {
                if (defaultAttrMarker.getColorBackground() != null) {
                    jo.put("markColor", StableUtils.javaColorToCSSColor(defaultAttrMarker.getColorBackground().getColor()));
                }
                jo.put("markType", VanChartAttrHelper.getMarkerType(defaultAttrMarker.getMarkerType()));
            } else if (defaultAttrMarker.getImageBackground() != null) {
                jo.put("markType", defaultAttrMarker.getSymbol(data, para));
            }
        }

        jo.put("newLine", this.seriesNewLineEnable);
    
        // Links are written only when set, drawn 1 wide in gray (138, 138, 138) unless the setters
        // changed that.
        if (ganttLink != null) {
            jo.put("links", ganttLink.toJSONObject(VanChartAttrHelper.getStringColor(lineColor),
                            VanChartAttrHelper.getAxisLineStyle(lineWidth)));
        }

        return jo;
    }

    @Override
    public void addOtherJSON(JSONObject jo, Repository data, VanChartGlyph plot) throws JSONException {
        addProcessAxisJSON(jo, data);
        addTimeAxisJSON(jo, data);
    }

    private void addProcessAxisJSON(JSONObject processAxisJO, Repository data) throws JSONException {
        //左侧进程列表 包含表头和坐标值
        JSONObject processes = JSONObject.create();
        ToJSONHelper.addProcessCategories(processes, this.processMap);
        
        JSONArray header = JSONArray.create();
        JSONArray body = JSONArray.create();

        // The body array starts with the vertical header style, so it holds one more entry than
        // header: two header names give header [h1, h2] and body [vertical, body, body].
        body.put(processAxis.getVerticalHeaderStyle().toJSONObject(data));
        GanttAxisStyleAttr bodyStyle = processAxis.getBodyStyle();

        GanttAxisStyleAttr horizontalHeaderStyle = processAxis.getHorizontalHeaderStyle();
        // Without header names neither header nor body is written, leaving only the categories and
        // possibly width.
        if (this.headerNameList != null) {
            for (String headerName : this.headerNameList) {
                // Each cell gets a fresh JSON object from the shared horizontal style, so setting
                // its text does not carry over to other cells.
                JSONObject headerStyle = horizontalHeaderStyle.toJSONObject(data);
                headerStyle.put("text", headerName);
                header.put(headerStyle);

                body.put(bodyStyle.toJSONObject(data));
            }
    
            processes.put("header", header);
            processes.put("body", body);
        }
        
        // Proportion is a percentage, so the default 30 becomes a width of 0.3; without a custom
        // proportion no width key is sent.
        if (processAxis.isCustomProportion()) {
            processes.put("width", processAxis.getProportion() / 100);
        }
        
        processAxisJO.put("processes", processes);
    }

    private void addTimeAxisJSON(JSONObject timeAxisJO, Repository data) throws JSONException {
        timeAxisJO.put("timeAxis", timeAxis.toJSONObject(data));
    }

    @Override
    public boolean isTreeSeries() {
        return true;
    }
}
