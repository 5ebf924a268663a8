/*
 * Holds the time axis settings of a Gantt chart: whether zooming is on, the starting zoom level,
 * whether weekends are shown, and the styles of the two header rows. The plot glyph puts the
 * result of toJSONObject under timeAxis. In XML, the flags and the zoom level sit on a
 * GanttTimeAttr element and each header style sits in its own wrapped element. clone copies both
 * styles rather than sharing them.
 */
package com.fr.plugin.chart.gantt.attr;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.type.ZoomLevel;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class GanttTimeAxis implements XMLable {

    public static final String XML_TAG = "GanttTimeAxis";

    //时间缩放开关
    private boolean timeZoom = true;
    //初始缩放等级
    private ZoomLevel initialZoomLevel = ZoomLevel.AUTO;
    //周末背景
    private boolean weekendTooltip = true;
    //上部表头样式
    private GanttAxisStyleAttr upHeaderStyle = new GanttAxisStyleAttr(new Color(247, 247, 247), new Color(62, 149, 176), 80);
    //下部表头样式
    private GanttAxisStyleAttr downHeaderStyle = new GanttAxisStyleAttr(new Color(160, 160, 160), new Color(84, 154, 170), 10);

    public boolean isTimeZoom() {
        return timeZoom;
    }

    public void setTimeZoom(boolean timeZoom) {
        this.timeZoom = timeZoom;
    }

    public ZoomLevel getInitialZoomLevel() {
        return initialZoomLevel;
    }

    public void setInitialZoomLevel(ZoomLevel initialZoomLevel) {
        this.initialZoomLevel = initialZoomLevel;
    }

    public boolean isWeekendTooltip() {
        return weekendTooltip;
    }

    public void setWeekendTooltip(boolean weekendTooltip) {
        this.weekendTooltip = weekendTooltip;
    }

    public GanttAxisStyleAttr getUpHeaderStyle() {
        return upHeaderStyle;
    }

    public void setUpHeaderStyle(GanttAxisStyleAttr upHeaderStyle) {
        this.upHeaderStyle = upHeaderStyle;
    }

    public GanttAxisStyleAttr getDownHeaderStyle() {
        return downHeaderStyle;
    }

    public void setDownHeaderStyle(GanttAxisStyleAttr downHeaderStyle) {
        this.downHeaderStyle = downHeaderStyle;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The zoom level is an enum constant and is shared, while both header styles are cloned so
        // the copy can be restyled on its own.
        GanttTimeAxis timeAxis = new GanttTimeAxis();
        timeAxis.setTimeZoom(this.isTimeZoom());
        timeAxis.setInitialZoomLevel(this.getInitialZoomLevel());
        timeAxis.setWeekendTooltip(this.isWeekendTooltip());
        timeAxis.setUpHeaderStyle((GanttAxisStyleAttr) this.getUpHeaderStyle().clone());
        timeAxis.setDownHeaderStyle((GanttAxisStyleAttr) this.getDownHeaderStyle().clone());
        return timeAxis;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GanttTimeAxis
                && ComparatorUtils.equals(((GanttTimeAxis) o).isTimeZoom(), this.isTimeZoom())
                && ComparatorUtils.equals(((GanttTimeAxis) o).isWeekendTooltip(), this.isWeekendTooltip())
                && ComparatorUtils.equals(((GanttTimeAxis) o).getInitialZoomLevel(), this.getInitialZoomLevel())
                && ComparatorUtils.equals(((GanttTimeAxis) o).getUpHeaderStyle(), this.getUpHeaderStyle())
                && ComparatorUtils.equals(((GanttTimeAxis) o).getDownHeaderStyle(), this.getDownHeaderStyle());
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Missing attributes read as zoom on, AUTO level and weekends shown, matching the
            // field defaults.
            if (tagName.equals("GanttTimeAttr")) {
                this.setTimeZoom(reader.getAttrAsBoolean("timezoom", true));
                // The level is saved as the enum's ordinal, so reordering the ZoomLevel constants
                // would change how saved files load.
                this.setInitialZoomLevel(ZoomLevel.parseInt(reader.getAttrAsInt("zoomlevel", ZoomLevel.AUTO.ordinal())));
                this.setWeekendTooltip(reader.getAttrAsBoolean("weekendtooltip", true));
            } else if (tagName.equals("downheaderstyle")) {
                this.setDownHeaderStyle((GanttAxisStyleAttr) GeneralXMLTools.readXMLable(reader));
            } else if (tagName.equals("upheaderstyle")) {
                this.setUpHeaderStyle((GanttAxisStyleAttr) GeneralXMLTools.readXMLable(reader));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // These attribute names must match the ones readXML looks up.
        writer.startTAG("GanttTimeAttr").attr("timezoom", this.timeZoom).attr("zoomlevel", this.initialZoomLevel.ordinal()).attr("weekendtooltip", this.weekendTooltip).end();
        GeneralXMLTools.writeXMLable(writer, this.upHeaderStyle, "upheaderstyle");
        GeneralXMLTools.writeXMLable(writer, this.downHeaderStyle, "downheaderstyle");
        writer.end();
    }

    public JSONObject toJSONObject(Repository data) throws JSONException {
        JSONObject jo = JSONObject.create();
        // Header order is fixed as [up, down], one entry per header row.
        JSONArray header = JSONArray.create();
        header.put(this.upHeaderStyle.toJSONObject(data));
        header.put(this.downHeaderStyle.toJSONObject(data));
        jo.put("header", header);
        jo.put("zoom", this.timeZoom);
        // Non-AUTO levels are sent as getLevel(), not as the ordinal used in XML, so the two
        // numbers need not match.
        if (this.initialZoomLevel != ZoomLevel.AUTO) {
            jo.put("zoomLevel", this.initialZoomLevel.getLevel());
        }
        jo.put("showWeekends", this.weekendTooltip);
        return jo;
    }
}
