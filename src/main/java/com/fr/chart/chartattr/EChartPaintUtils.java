/*
 * Builds the JSON configuration a browser needs to show a chart painter's glyphs, either as a link
 * to a JS-drawn chart or as a server-rendered image with an HTML image map. createOldWidgetConfig
 * is the entry point: it assembles the top-level request and hands item building to
 * chartPainter2JSArray. That method takes the change path, which describes only the first glyph,
 * or the no-change path, which adds one item per chart glyph. On the no-change path, a glyph the
 * browser cannot draw on canvas becomes an image, and when hot hyperlinks are needed dealChartHot
 * builds a map tag. The map gets one area per data point, carrying hyperlink and tooltip
 * attributes, followed by one area per legend item.
 */
package com.fr.chart.chartattr;

import com.fr.base.DeprecatedChartWebUtils;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.common.annotations.Compatible;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.TemplateSessionIDInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Deprecated
public class EChartPaintUtils {
    
    @Compatible
    public static final String CELL_PREFIX = "Cells__";
    
    public static final String FLOAT_PREFIX = "Float__";
    
    public static final String DELIMITER = "__";
    
    /**
     * 创建老的e表配置信息
     */
    public static JSONObject createOldWidgetConfig(ChartPainter painter, Repository reportlet, int width, int height) {
        
        //如果是execute方式,执行整个表单的时候,带入的参数.
        ToJSONHelper.storeMobileParamWhenExecuteWholeReport(reportlet);

        JSONObject request = new JSONObject();
        
        // The painter ID is computed once and reused for the per-glyph chart IDs in the items and
        // for the stored-painter ID sent back below.
        String painterId = DeprecatedChartWebUtils.createPainterID(painter.getChartWebPara().getChartIDInfo());
        try {
            // Items are built first because the change path resets the painter's selected index to
            // 0, and the selected index is read only after that.
            request.put("items", chartPainter2JSArray(painter, reportlet, width, height, painterId));
            request.put("type", "simplechart");
            request.put("isNeedRefreshButton", isNeedRefreshButton(painter));
            request.put("chartWidth", width);
            request.put("chartHeight", height);
            int selectedIndex = painter.getSelectedIndex();
            // An out-of-range selection is sent as 0, for example -1, or 3 with three glyphs; with
            // zero glyphs any index falls back to 0.
            if (selectedIndex < 0 || selectedIndex >= painter.getGlyphCount()) {
                selectedIndex = 0;
            }
            request.put("selectedIndex", selectedIndex);
            request.put("chartpainter_id_web_change_selected", DeprecatedChartWebUtils.createStorePainterID(painterId, reportlet));
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return request;
    }
    
    /**
     * Scans glyphs in order and stops at the first one whose plot glyph allows series dragging;
     * glyphs without a plot glyph are passed over.
     */
    private static boolean isNeedRefreshButton(ChartPainter painter) {
        boolean needRefresh = false;
        int glyphCount = painter.getGlyphCount();
        for (int i = 0; i < glyphCount && !needRefresh; i++) {
            ChartGlyph item = painter.getGlyph(i);
            if (item instanceof ChartGlyph) {
                PlotGlyph currentPlotGlyph = item.getPlotGlyph();
                if (currentPlotGlyph != null) {
                    needRefresh = needRefresh || currentPlotGlyph.isSeriesDragEnable();
                }
            }
        }
        return needRefresh;
    }
    
    /**
     * Adds nothing when the glyph or its plot glyph is null, so such an item has no image type or
     * icon type keys.
     */
    private static void putChartType(JSONObject item, ChartGlyph chartGlyph) throws JSONException {
        if (chartGlyph == null || chartGlyph.getPlotGlyph() == null) {
            return;
        }
        item.put("chartImageType", chartGlyph.getPlotGlyph().getPlotDetailType());             // 图片type
        item.put("simpleIconType", chartGlyph.getPlotGlyph().getSmallIconType());              // 缩略图小图标type
    }
    
    /**
     * ChartPainter转换成json
     */
    private static JSONArray chartPainter2JSArray(ChartPainter painter, Repository reportlet, int width, int height, String painterID) throws JSONException {
        JSONArray jsArray = new JSONArray();
        if (painter.useChange(reportlet)) {
            createJson4Change(painter, reportlet, jsArray, width, height, painterID);
        } else {
            createJson4NoChange(painter, reportlet, jsArray, width, height, painterID);
        }
        return jsArray;
    }
    
    /**
     * Emits at most one item: the selected index is forced to 0, so only the first glyph is
     * described, and nothing is added when there are no glyphs. This item always uses the JS chart
     * URL, whatever the browser's canvas support.
     */
    private static void createJson4Change(ChartPainter painter, Repository reportlet, JSONArray jsArray, int width, int height, String painterID) throws JSONException {
        if (painter.getGlyphCount() == 0) {
            return;
        }
        painter.setSelectedIndex(0);
        JSONObject item = new JSONObject();
        int selectedIndex = painter.getSelectedIndex();
        item.put("name", painter.getGlyphName(selectedIndex));
        if (painter.getGlyph(selectedIndex) instanceof ChartGlyph) {
            ChartGlyph cg = painter.getGlyph(selectedIndex);
            putChartType(item, cg);
            item.put("chartJSDraw", cg.isJSDraw());
            String id = DeprecatedChartWebUtils.createChartID(painterID, selectedIndex);
            item.put("url", getChartGlyphURL(id, reportlet, painter));
            item.put("isJS", true);
            item.put("simpleChartInShowID", id);
            jsArray.put(item);
        }
    }
    
    /**
     * Adds one item per glyph that is a ChartGlyph. Each item gets the JS chart URL when both the
     * browser and the glyph support canvas, and a rendered image otherwise.
     */
    private static void createJson4NoChange(ChartPainter painter, Repository reportlet, JSONArray jsArray, int width, int height, String painterID) throws JSONException {
        int glyphCount = painter.getGlyphCount();
        for (int i = 0; i < glyphCount; i++) {
            JSONObject item = new JSONObject();
            item.put("name", painter.getGlyphName(i));
            if (painter.getGlyph(i) instanceof ChartGlyph) {
                ChartGlyph cg = painter.getGlyph(i);
                putChartType(item, cg);
                item.put("chartJSDraw", cg.isJSDraw());
                if (isChartSupportCanvas(reportlet, cg)) {
                    String id = DeprecatedChartWebUtils.createChartID(painterID, i);
                    item.put("url", getChartGlyphURL(id, reportlet, painter));
                    item.put("isJS", true);
                    item.put("simpleChartInShowID", id);
                } else {
                    notSupportCanvas(cg, reportlet, item, width, height);
                }
                jsArray.put(item);
            }
        }
    }

    /**
     * Renders the glyph at the given size and the repository's resolution, stores it with
     * checkoutObject under the image type, and puts the returned value in the item as its URL.
     */
    private static void notSupportCanvas(ChartGlyph chartGlyph, Repository reportlet, JSONObject item, int width, int height) throws JSONException {
        // 3D图在需要VML的浏览器下特殊处理
        if (chartGlyph.getPlotGlyph() != null && chartGlyph.getPlotGlyph().is3DPlotGlyph() && reportlet.getBrowser().shouldConsiderVML()) {
            // The flag is set before toImage runs, so it is in effect for the rendering below.
            chartGlyph.is3DIE6(true);
        }
        item.put("url", reportlet.checkoutObject(chartGlyph.toImage(width, height, reportlet.getResolution()), "image"));
        String mapName = null;

        PlotGlyph currPlotGlyph = chartGlyph.getPlotGlyph();
        if (currPlotGlyph != null && currPlotGlyph.isNeedDealHotHyperlink()) {
            // The map name comes from the plot glyph's hash code, and usemap refers to it with a
            // leading '#' so the image is tied to the generated map tag.
            mapName = "chart_hotmap_" + chartGlyph.getPlotGlyph().hashCode();
            item.put("usemap", "#" + mapName);
            item.put("mapHtml", dealChartHot(chartGlyph, mapName, reportlet).toHtml());
        }
    }

    private static boolean isChartSupportCanvas(Repository reportlet, ChartGlyph chartGlyph) {
        return reportlet.getBrowser().supportCanvas() && chartGlyph.isChartSupportCanvas();
    }
    
    /**
     * Builds a relative query string with op=chart, cmd=writer_out_html, the session ID, the
     * per-glyph chart ID, the sheet index and the painter's ec name; both names go through
     * encodeString.
     */
    private static String getChartGlyphURL(String ecName, Repository reportlet, ChartPainter painter) {
        WebChartIDInfo info = painter.getChartIDInfo();
        TemplateSessionIDInfo session = RepositoryHelper.getSessionIDInfor(reportlet);
        String url = "";
        url += "?op=chart&cmd=writer_out_html";
        url += "&sessionID=" + session.getSessionID();
        url += "&chartID=" + encodeString(ecName);
        url += "&sheetIndex=" + info.getSheetIndex();
        url += "&ecName=" + encodeString(info.getEcName());
        return url;
    }

    // 以UTF-8编码两次,空格编码为%20
    private static String encodeString(String ecName) {
        // A space becomes '+' in URLEncoder's first pass, that '+' is turned into %20, and the
        // second pass encodes the '%' to give %2520.
        try {
            String GBKName = URLEncoder.encode(ecName, "UTF-8");
            GBKName = GBKName.replaceAll("\\+", "%20");
            return URLEncoder.encode(GBKName, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        // When UTF-8 encoding throws, the name is returned without any encoding.
        return ecName;

    }
    
    /**
     * 生成热点区域标签
     */
    private static Tag dealChartHot(ChartGlyph chartGlyph, String mapName, Repository reportlet) {
        // Walks categories from last to first and gathers, for each, one data point per series in
        // draw-sequence order. The running counter j gives every area a distinct id, across all
        // categories and the legend areas added afterwards.
        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        Tag map = new Tag("map");
        map.attr("name", mapName);
        map.attr("id", mapName);

        int j = 0;
        int categoryCount = plotGlyph.getCategoryCount();
        int count = plotGlyph.getSeriesSize();

        // cSeq maps a slot to a series index: dataPoints[i] holds the point of series cSeq[i] at
        // category k, and stays null when that series is missing.
        int[] cSeq = plotGlyph.getDrawSequence();
        for (int k = categoryCount - 1; k >= 0; k--) {
            DataPoint[] dataPoints = new DataPoint[count];
            for (int i = count - 1; i >= 0; i--) {
                if (plotGlyph.getSeries(cSeq[i]) != null) {
                    dataPoints[i] = plotGlyph.getSeries(cSeq[i]).getDataPoint(k);
                }
            }
            //负数的点往数组前面移
            //不改cSeq，改这个数组就行了
            for (int f = 0; f < count; f++) {
                // Each pass swaps a negative, non-null-valued point one slot toward the front,
                // which moves negative points ahead of the others. For example, values [5, -2, 3]
                // become [-2, 5, 3] on the first pass.
                for (int g = count - 1; g > f; g--) {
                    if (dataPoints[g] != null && !dataPoints[g].isValueIsNull() && dataPoints[g].getValue() < 0) {
                        DataPoint temp = dataPoints[g];
                        dataPoints[g] = dataPoints[g - 1];
                        dataPoints[g - 1] = temp;
                    }
                }
            }

            // Areas are emitted from the last slot to the first, so negative points moved to the
            // front are added last. j advances for each non-null point, even one that yields no
            // area tag.
            for (int i = count - 1; i >= 0; i--) {
                if (dataPoints[i] != null) {
                    dealDataPointHot(dataPoints[i], chartGlyph, j, map, reportlet);
                    j++;
                }
            }

        }
        //note:在处理完各个dataPoint的Hot之后再处理Legend的Hot
        if (chartGlyph.getLegendGlyph() != null) {
            // Legend areas continue the id numbering after the data-point areas; for example,
            // after five non-null points the first legend area gets id 5.
            LegendItem[] legendItems = chartGlyph.getLegendGlyph().getItems();
            Tag tTmp;
            for (LegendItem legendItem : legendItems) {
                tTmp = legendItem.getImageMapAreaTag(chartGlyph);
                map.sub(tTmp.attr("id", j + ""));
                j++;
            }
        }
        return map;
    }

    private static void dealDataPointHot(DataPoint dataPoint, ChartGlyph chartGlyph, int j, Tag map, Repository reportlet) {
        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        // A point with no image-map area tag is skipped. Otherwise the tag is added to the map and
        // given id j before the hyperlink and tooltip attributes are set on it.
        Tag t = dataPoint.getImageMapAreaTag(chartGlyph);
        if (t == null) {
            return;
        }
        map.sub(t);
        t.attr("id", j + "");
        if (plotGlyph.getHotHyperLink() != null) {
            dealChartHotHyperLink(plotGlyph.getHotHyperLink(), dataPoint, t, reportlet);
        }
        if (plotGlyph.getHotTooltipStyle() != null) {
            dealChartHotTooltip(plotGlyph.getHotTooltipStyle(), dataPoint, t);
        }
    }

    private static void dealChartHotHyperLink(NameJavaScriptGroup hotHyperLink, DataPoint dataPoint, Tag t, Repository reportlet) {
        // When the point yields no hyperlink script, the area tag gets no click behaviour at all.
        String js = dataPoint.createDataPointHotHyperLink(hotHyperLink, reportlet);

        if (js != null) {
            t.attr("cursor", "pointer");
            // The event and the generated script go to FR.doHyperlink, and the href is a no-op
            // javascript URL; the onfocus blur is added only on browsers flagged by
            // isNoBlurInImage.
            t.attr("onclick", "FR.doHyperlink(event||window.event, " + js + ", true)");

            if (reportlet.getBrowser().isNoBlurInImage()) {
                t.attr("onfocus", "this.blur()");
            }
            t.attr("href", "javascript:void(0)");
        }
    }

    private static void dealChartHotTooltip(AttrContents hotTooltipStyle, DataPoint dataPoint, Tag t) {
        // The tooltip text goes into the title attribute of the area tag.
        t.attr("title", dataPoint.createHotTooltip(hotTooltipStyle));
    }
}
