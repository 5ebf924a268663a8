package com.fr.plugin.chart.line;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.chartattr.LinePlot;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.plugin.chart.attr.axis.VanChartAxis;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.type.VanChartPlotType;

/**
 * A VanChart plot of points joined by lines (and the scatter plots made from it): its series
 * carry markers, lines and trend lines.
 */
public class VanChartLinePlot extends VanChartRectanglePlot {

    public static final String VAN_CHART_LINE_PLOT_ID = "VanChartLinePlot";

    /**
     * Plots made with the no-argument constructor keep this NORMAL type.
     */
    private VanChartPlotType vanChartPlotType = VanChartPlotType.NORMAL;

    public VanChartLinePlot() {
    }

    public VanChartLinePlot(VanChartPlotType vanChartPlotType) {
        this.vanChartPlotType = vanChartPlotType;
    }

    public VanChartPlotType getVanChartPlotType() {
        return vanChartPlotType;
    }

    /**
     * @return the sample data of a new line chart: that of the classic line chart
     */
    @Override
    public ChartData defaultChartData() {
        // The sample data is borrowed from the classic LinePlot, so both chart kinds start with
        // the same rows.
        return new LinePlot().defaultChartData();
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_LINE_PLOT_ID;
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        VanChartLinePlotGlyph glyph = new VanChartLinePlotGlyph();
        // The series and data are put into the glyph before its axes are installed.
        install4PlotGlyph(glyph, data);
        installAxisGlyph(glyph, data);
        return glyph;
    }

    public VanChartAxis getDefaultYAxis() {
        // This is the first y axis in the list. get(0) throws when the list is empty, so at least
        // one axis must exist.
        return yAxisList.get(0);
    }

    public VanChartAxis getDefaultXAxis() {
        return xAxisList.get(0);
    }

    @Override
    protected void dealDataPointCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries series) {
        // The inherited conditions are applied first, and then the marker condition for this
        // point.
        super.dealDataPointCustomCondition(point, conditionCollection, series);
        dealDataPointAttrMarkerCustomCondition(point, conditionCollection);
    }

    @Override
    protected void dealDataSeriesCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        super.dealDataSeriesCustomCondition(series, conditionCollection);
        dealDataSeriesAttrTrendLineCustomCondition(series, conditionCollection);
        dealDataSeriesAttrMarkerCustomCondition(series, conditionCollection);
        dealDataSeriesAttrLineCustomCondition(series, conditionCollection);
    }

    public void dealDataSeriesAttrTrendLineCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        // The series' trend line is replaced by whatever the collection gives for this series. A
        // condition of another class would fail the cast.
        series.setAttrTrendLine((AttrTrendLine) conditionCollection.getCustomDataSeriesCondition(AttrTrendLine.class, series));
    }

    public void dealDataSeriesAttrLineCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        // The series' line is replaced the same way and must be a VanChartAttrLine.
        series.setAttrLine((VanChartAttrLine) conditionCollection.getCustomDataSeriesCondition(VanChartAttrLine.class, series));
    }

    @Override
    protected VanChartLineDataPoint createDataPoint() {
        return new VanChartLineDataPoint();
    }

    /**
     * Turns on the changed value in a tooltip of an older template that refreshes itself.
     */
    public void getOldRefreshAttrTooltip(AttrTooltip tooltip) {
        // This changes the tooltip passed in. Its content and changed-value format must not be
        // null.
        tooltip.getContent().getChangedValueFormat().setEnable(true);
    }

    /**
     * @return the label set for all series
     */
    public AttrLabel getAttrLabelFromConditionCollection() {
        // This reads from the collection's default attributes, not from any series' own condition.
        return getConditionCollection().getDefaultAttr().getExisted(AttrLabel.class);
    }

    /**
     * @return the tooltip set for all series
     */
    public DataSeriesCondition getAttrTooltipFromConditionCollection() {
        return getConditionCollection().getDefaultAttr().getExisted(AttrTooltip.class);
    }

    /**
     * @return the tooltip of a chart that shows its tooltips by itself (automatically)
     */
    public AttrTooltip getAutoAttrTooltip() {
        // A new tooltip is made on every call, so changes to it are not kept by the plot.
        return new AttrTooltip();
    }
}
