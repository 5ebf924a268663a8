/*
 * Builds the two default bubble chart templates, a regular one and a force bubble one, and hands
 * them out through getChartTypes. Each template comes from createVanChartBubble. It creates the
 * plot, applies the default plot style, and fills the plot's default condition attribute with
 * tooltip, label, alpha, bubble, line and marker settings. It then adjusts the axes and wraps the
 * plot in a VanChart. The forceBubble flag drives every difference between the two: hidden axis
 * decoration, an extra series-name label and full opacity.
 */
package com.fr.plugin.chart.bubble;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.plugin.chart.attr.DefaultAxisHelper;
import com.fr.plugin.chart.attr.axis.VanChartAxis;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrLabelDetail;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrLine;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltipContent;
import com.fr.plugin.chart.type.AxisTickLineType;
import com.fr.plugin.chart.vanchart.AbstractIndependentVanChartProvider;
import com.fr.plugin.chart.vanchart.VanChart;

public class BubbleIndependentVanChart extends AbstractIndependentVanChartProvider {

    /**
     * Built once when the class loads; index 0 is the regular bubble chart and index 1 the force
     * bubble chart, matching the false and true arguments in initBubbleCharts.
     */
    public static Chart[] BubbleVanChartTypes = initBubbleCharts();

    private static Chart[] initBubbleCharts(){
        return new Chart[]{
                createVanChartBubble(false),
                createVanChartBubble(true)
        };
    }

    @Override
    public Chart[] getChartTypes(){
        // Returns the shared static array itself, so a caller that replaces a slot changes what
        // every later caller gets.
        return BubbleVanChartTypes;
    }

    /**
     * Conditions and style are set on the plot before the axes are adjusted and before it is
     * wrapped in VanChart. The Y grid color is set for both kinds. For force bubble charts both
     * axes lose grid lines, tick lines and labels, and only the X axis also gets axis style 0.
     */
    public static Chart createVanChartBubble(boolean forceBubble) {
        VanChartBubblePlot bubblePlot = new VanChartBubblePlot(forceBubble);
        createDefaultPlotStyleAttr(bubblePlot);
        createDefaultCondition(bubblePlot);
        bubblePlot.getDefaultYAxis().setMainGridColor(DefaultAxisHelper.DEFAULT_MAIN_GRID_COLOR);
        if (bubblePlot.isForceBubble()) {
            VanChartAxis xAxis = bubblePlot.getDefaultXAxis();
            xAxis.setMainGridStyle(0);
            xAxis.setMainTickLine(AxisTickLineType.TICK_LINE_NONE);
            xAxis.setAxisStyle(0);
            xAxis.setShowAxisLabel(false);

            VanChartAxis yAxis = bubblePlot.getDefaultYAxis();
            yAxis.setMainGridStyle(0);
            yAxis.setMainTickLine(AxisTickLineType.TICK_LINE_NONE);
            yAxis.setShowAxisLabel(false);
        }
        VanChart bubbleIndependentVanChart = new VanChart(bubblePlot);
        setToolsSortFalse(bubbleIndependentVanChart);
        return bubbleIndependentVanChart;
    }

    /**
     * Tooltip attributes are added first, each only if absent. Alpha, bubble, line and marker are
     * added after them with no existence check.
     */
    private static void createDefaultCondition(VanChartBubblePlot plot){
        ConditionAttr conditionAttr = plot.getConditionCollection().getDefaultAttr();
        createDefaultTooltipCondition(conditionAttr, plot);
        // This runs for force bubble plots only. It adds a series-name-only label.
        if (plot.isForceBubble()) {
            createDefaultAttrCondition4Force(conditionAttr, plot);
        }
        //透明度：力学气泡图1.0，其他0.7
        AttrAlpha alpha = new AttrAlpha();
        alpha.setAlpha(plot.isForceBubble() ? 1.0f : 0.7f);
        conditionAttr.addDataSeriesCondition(alpha);
        // 气泡图
        conditionAttr.addDataSeriesCondition(new VanChartAttrBubble());
        // 标记点线
        VanChartAttrLine attrLine = new VanChartAttrLine();
        // Width 0 keeps the series line attribute present but with no stroke width.
        attrLine.setLineWidth(0);
        conditionAttr.addDataSeriesCondition(attrLine);
        //标记点图形
        VanChartAttrMarker marker = new VanChartAttrMarker();
        marker.setMarkerType(MarkerType.MARKER_CIRCLE);
        conditionAttr.addDataSeriesCondition(marker);
    }

    /**
     * Adds a bubble attribute only when the condition has none, so it never adds a second one.
     */
    private static void createDefaultAttrBubble(ConditionAttr conditionAttr, VanChartBubblePlot plot){
        if (conditionAttr.getExisted(VanChartAttrBubble.class) == null){
            conditionAttr.addDataSeriesCondition(new VanChartAttrBubble());
        }
    }

    /**
     * An AttrLabel already on the condition is left untouched. A new label is enabled with the
     * series name as its only content part turned on.
     */
    protected static void createDefaultAttrCondition4Force(ConditionAttr conditionAttr, VanChartPlot plot){
        if (conditionAttr.getExisted(AttrLabel.class) == null){
            AttrLabel label = new AttrLabel();
            label.setEnable(true);
            AttrLabelDetail detail = label.getAttrLabelDetail();
            detail.getContent().getCategoryFormat().setEnable(false);
            detail.getContent().getValueFormat().setEnable(false);
            detail.getContent().getPercentFormat().setEnable(false);
            detail.getContent().getSeriesFormat().setEnable(true);
            conditionAttr.addDataSeriesCondition(label);
        }
    }

    /**
     * The generic tooltip shows series, category and value but not percent; the scatter tooltip
     * shows X, Y, size and series. Each is added only when getExisted finds none of its class.
     */
    protected static void createDefaultTooltipCondition(ConditionAttr conditionAttr, VanChartPlot plot) {
        if (conditionAttr.getExisted(AttrTooltip.class) == null){
            AttrTooltip attr = new AttrTooltip();
            attr.getContent().getSeriesFormat().setEnable(true);
            attr.getContent().getCategoryFormat().setEnable(true);
            attr.getContent().getValueFormat().setEnable(true);
            attr.getContent().getPercentFormat().setEnable(false);
            conditionAttr.addDataSeriesCondition(attr);
        }
        if (conditionAttr.getExisted(ScatterAttrTooltip.class) == null){
            ScatterAttrTooltip attr = new ScatterAttrTooltip();
            // The cast assumes a ScatterAttrTooltip's content is a ScatterAttrTooltipContent;
            // otherwise it throws ClassCastException.
            ScatterAttrTooltipContent content = (ScatterAttrTooltipContent) attr.getContent();
            content.getXFormat().setEnable(true);
            content.getYFormat().setEnable(true);
            content.getSizeFormat().setEnable(true);
            content.getSeriesFormat().setEnable(true);
            conditionAttr.addDataSeriesCondition(attr);
        }
    }
}
