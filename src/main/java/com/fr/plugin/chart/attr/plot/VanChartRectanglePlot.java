package com.fr.plugin.chart.attr.plot;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.attr.DefaultAxisHelper;
import com.fr.plugin.chart.attr.axis.VanChartAxis;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.custom.VanChartCustomPlotGlyph;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;
import com.fr.stable.web.Repository;
import java.util.List;

/**
 * A VanChart plot drawn against x and y axes. Its series may be stacked on, and drawn against,
 * the axes the stack-and-axis conditions name.
 */
public abstract class VanChartRectanglePlot extends VanChartPlot {

    /**
     * Subclasses replace initXYAxisList to start with other axes.
     */
    protected List<VanChartAxis> xAxisList;

    protected List<VanChartAxis> yAxisList;

    private ConditionCollection stackAndAxisCondition = new ConditionCollection();

    /**
     * initXYAxisList is overridable and runs from this constructor, before a subclass's own field
     * initialisers; an override must not rely on the subclass's fields.
     */
    public VanChartRectanglePlot() {
        initXYAxisList();
    }

    /**
     * Gives a new plot its x and y axis.
     */
    protected void initXYAxisList() {
        this.xAxisList = DefaultAxisHelper.createScatterXAxisList();
        this.yAxisList = DefaultAxisHelper.createDefaultYAxisList();
    }

    public List<VanChartAxis> getXAxisList() {
        return xAxisList;
    }

    public List<VanChartAxis> getYAxisList() {
        return yAxisList;
    }

    public ConditionCollection getStackAndAxisCondition() {
        return stackAndAxisCondition;
    }

    public void setStackAndAxisCondition(ConditionCollection stackAndAxisCondition) {
        this.stackAndAxisCondition = stackAndAxisCondition;
    }

    /**
     * @return the y axis the series of the stack-and-axis setting are drawn against (the first
     * one when the setting names none that exists)
     */
    public VanChartAxis getDefaultValueAxis(AttrSeriesStackAndAxis stackAndAxis) {
        // A null setting, a negative index or one past the last y axis falls back to axis 0, e.g.
        // index 3 with two y axes gives axis 0. The list must hold at least one axis.
        int index = stackAndAxis == null ? 0 : stackAndAxis.getYAxisIndex();
        return yAxisList.get(index >= 0 && index < yAxisList.size() ? index : 0);
    }

    /**
     * Deals the conditions as every VanChart plot does, then gives each series the stack and axes
     * its stack-and-axis condition names.
     */
    protected void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph plotGlyph) {
        super.dealDataSeriesAndPointOtherAttr(plotGlyph);
        // The common conditions are dealt first; with no stack-and-axis conditions the series keep
        // what that pass left them.
        if (stackAndAxisCondition == null) {
            return;
        }
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            VanChartDataSeries series = plotGlyph.getSeries(i);
            // The condition is looked up for each series, so series of one plot can stand on
            // different axes and stacks.
            series.setAttrSeriesStackAndAxis((AttrSeriesStackAndAxis) stackAndAxisCondition.getCustomDataSeriesCondition(AttrSeriesStackAndAxis.class, series));
        }
    }

    /**
     * @return whether the axes are swapped (categories up the side): no plot of this tree does
     */
    public boolean isAxisRotation() {
        return false;
    }

    /**
     * Gives each series name of the combined chart's legend its colour.
     */
    public void dealLegendColorMap(VanChartCustomPlotGlyph plotGlyph) {
        dealLegendItemAndColor(plotGlyph);
    }

    /**
     * @return whether the plot combines plots of several kinds; a plain one does not
     */
    public boolean isCustomChart() {
        return false;
    }

    @Override
    public AxisPlotType getAxisPlotType() {
        return AxisPlotType.RECTANGLE;
    }

    /**
     * Gives the glyph the glyphs of the plot's axes.
     */
    public void installAxisGlyph(VanChartRectanglePlotGlyph plotGlyph, ChartData chartData) {
        // Glyphs are added in list order, so the n-th axis glyph belongs to the n-th axis of the
        // list, the index a stack-and-axis setting names.
        for (VanChartAxis axis : xAxisList) {
            plotGlyph.addXAxisGlyph(axis.createAxisGlyph(chartData));
        }
        for (VanChartAxis axis : yAxisList) {
            plotGlyph.addYAxisGlyph(axis.createAxisGlyph(chartData));
        }
        // Both come from overridable methods, so a subclass changes them by overriding those, not
        // by setting the glyph.
        plotGlyph.setAxisRotation(isAxisRotation());
        plotGlyph.setAxisPlotType(getAxisPlotType());
    }

    /**
     * The attribute configuration of the plot (for the browser's editor); none by default.
     */
    public void addAttributeConfig(JSONObject attributeConfig, JSONArray chartConfig, Repository repository, ChartDataDefinitionProvider definition) {
    }

    /**
     * The attributes of a plot of this kind in the attribute configuration; none by default.
     */
    public void addTypicalPlotAttrConfig(JSONObject attributeConfig, Repository repository, ChartDataDefinitionProvider definition) {
    }
}
