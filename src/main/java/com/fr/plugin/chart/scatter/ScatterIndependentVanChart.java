/*
 * Supplies the scatter chart type as one prebuilt VanChart. That chart wraps a VanChartScatterPlot
 * with the default plot style, default condition attributes, the default Y-axis main grid color
 * and tool sorting turned off. The array is built once during class initialization and is returned
 * by getChartTypes.
 */
package com.fr.plugin.chart.scatter;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.plugin.chart.attr.DefaultAxisHelper;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.plugin.chart.vanchart.AbstractIndependentVanChartProvider;
import com.fr.plugin.chart.vanchart.VanChart;

public class ScatterIndependentVanChart extends AbstractIndependentVanChartProvider {

    /**
     * getChartTypes returns this same array instance each time.
     */
    public static Chart[] ScatterVanChartTypes = initScatterCharts();

    private static Chart[] initScatterCharts() {
        return new Chart[]{
                createVanChartScatter(),
        };
    }

    public Chart[] getChartTypes() {
        return ScatterVanChartTypes;
    }

    public static Chart createVanChartScatter() {
        VanChartScatterPlot scatterPlot = new VanChartScatterPlot();
        AbstractIndependentVanChartProvider.createDefaultPlotStyleAttr(scatterPlot);
        // Default conditions are added before the plot is wrapped in the VanChart.
        createDefaultCondition(scatterPlot);
        scatterPlot.getDefaultYAxis().setMainGridColor(DefaultAxisHelper.DEFAULT_MAIN_GRID_COLOR);
        VanChart vanChartScatter = new VanChart(scatterPlot);

        setToolsSortFalse(vanChartScatter);

        return vanChartScatter;
    }

    /**
     * Every default is added to the condition collection's default attribute, which also receives
     * the tooltip defaults. The series conditions are added in this order: a marker with
     * MARKER_NULL type, a line that does not break at null values, then a default alpha.
     */
    private static void createDefaultCondition(VanChartScatterPlot vanChartScatter) {
        //设置tooltip默认条件属性
        ConditionAttr tooltipCondition = vanChartScatter.getConditionCollection().getDefaultAttr();
        createDefaultTooltipCondition(tooltipCondition, vanChartScatter);
        //散点的默认条件属性
        VanChartAttrMarker marker = new VanChartAttrMarker();
        marker.setMarkerType(MarkerType.MARKER_NULL);
        tooltipCondition.addDataSeriesCondition(marker);
        //折线数据点的属性
        VanChartAttrLine line = new VanChartAttrLine();
        //折线数据点的默认宽度为0
        line.setLineWidth(0);
        line.setNullValueBreak(false);
        tooltipCondition.addDataSeriesCondition(line);
        //散点透明度的默认条件
        tooltipCondition.addDataSeriesCondition(new AttrAlpha());
    }

}
