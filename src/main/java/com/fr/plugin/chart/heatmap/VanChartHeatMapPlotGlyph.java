/*
 * Describes a heat map plot that keeps four display settings (radius, blur, minimum and maximum
 * opacity) on top of the map plot it extends and writes them into the plot options JSON. Blur and
 * opacity are kept on a 0–100 scale and sent as fractions, while radius is sent as stored. Data
 * points are written with the common point fields plus area data, and hyperlinks are attached per
 * point only where the point has a value.
 */
package com.fr.plugin.chart.heatmap;

import com.fr.chart.ChartWebPara;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.extended.chart.ToHyperlinkJSONHelper;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.map.VanChartMapPlotGlyph;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.web.Repository;

/**
 * 热力图的plot
 */
@EnableMetrics
public class VanChartHeatMapPlotGlyph extends VanChartMapPlotGlyph{
    private double radius = 40;
    /**
     * Blur and both opacities are held as percentages; getPlotOptionsJSON divides them by 100
     * before output.
     */
    private double blur = 85;
    private double minOpacity = 0;
    private double maxOpacity = 100;

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getBlur() {
        return blur;
    }

    public void setBlur(double blur) {
        this.blur = blur;
    }

    public double getMinOpacity() {
        return minOpacity;
    }

    public void setMinOpacity(double minOpacity) {
        this.minOpacity = minOpacity;
    }

    public double getMaxOpacity() {
        return maxOpacity;
    }

    public void setMaxOpacity(double maxOpacity) {
        this.maxOpacity = maxOpacity;
    }

    @Override
    public String getChartType() {
        return "heatMap";
    }

    @Override
    @Focus(id = "preview.com.fr.van.chart.heatMap" , text = "preview van chart heatMap", source = Original.EMBED)
    protected void recordWebPreview() {
    }

    @Override
    public JSONObject getPlotOptionsJSON(Repository repository, boolean isJSDraw, ChartWebPara webPara) throws JSONException {
        // Starts from the parent map options, so these keys are added to or overwrite whatever the
        // parent wrote under the same names.
        JSONObject chart = super.getPlotOptionsJSON(repository, isJSDraw, webPara);
        chart.put("radius", getRadius());
        // Worked example with the defaults: blur 85 becomes 0.85, maxOpacity 100 becomes 1.0 and
        // minOpacity 0 becomes 0.0, while radius 40 stays 40.
        chart.put("blur", getBlur()/100);
        chart.put("maxOpacity", getMaxOpacity()/100);
        chart.put("minOpacity", getMinOpacity()/100);
        return chart;
    }

    @Override
    protected void addPointAreaAndLineMap2JSON(JSONObject tempdata, Repository repository, AttrLabel attrLabel,
                                               AttrTooltip attrTooltip, AttrLabel requiredAttrLabel, AttrTooltip requiredAttrTooltip, AttrTooltip requiredAttrLineTooltip,
                                               ChartWebPara webPara) throws JSONException{
        // 散点类型
        addPointCommonJSON(tempdata, repository, attrLabel, attrTooltip, webPara);
        // Only the plain label and tooltip reach the point JSON; the required label and tooltip
        // arguments and the line tooltip are not passed on.
        addAreaJSON(tempdata);
    }

    @Override
    public void dealPlotHotAttr(Repository repository) {
        // With no hot hyperlink set, the loop is skipped and no point gets a link.
        if (getHotHyperLink() != null){
            int sCount = getSeriesSize();
            for (int i = 0; i < sCount; i++) {
                DataSeries series = getSeries(i);
                for (int j = 0; j < series.getDataPointCount(); j++) {
                    DataPoint dp = series.getDataPoint(j);
                    // Points whose value is null get no hyperlink, so empty cells in the heat map
                    // stay unlinked.
                    if (dp.isValueIsNull()){
                        continue;
                    }
                    dp.createDataPointHotHyperLink(getHotHyperLink(), repository);
                }
            }
        }
    }

    @Override
    public void addHyperlinkJSON(Repository repo, JSONObject chart) throws JSONException {
        // The chart type "heatMap" is passed along, so the hyperlink JSON is keyed to this plot
        // type rather than the parent map type.
        ToHyperlinkJSONHelper.addJSON(repo, getChartType(), chart, this.getHotHyperLink(), this.getHyperLinkParas());
    }
}
