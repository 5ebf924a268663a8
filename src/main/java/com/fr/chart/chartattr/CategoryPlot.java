package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot over categories: a category x axis, a value y axis and optionally a second value axis
 * on the right; series may be stacked.
 */
public abstract class CategoryPlot extends RectanglePlot {

    private static final long serialVersionUID = -2216620735112566263L;

    protected boolean isStacked = false;

    public CategoryPlot() {
        setxAxis(new CategoryAxis());
        setyAxis(new ValueAxis());
    }

    public boolean isStacked() {
        return isStacked;
    }

    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    /**
     * Whether the glyph paints the series of a category on top of one another, so that the value
     * axes hold their sums.
     */
    protected boolean stacksValues() {
        // The range sums below depend on this method rather than on isStacked directly, so a
        // subclass can change how its values add up.
        return isStacked;
    }

    /**
     * Hands the stacking to the glyph after the common attributes.
     */
    public void install4PlotGlyph(CategoryPlotGlyph plotGlyph, ChartData data) {
        // The common attributes go first, then the stacking that only category plots have.
        super.install4PlotGlyph(plotGlyph, data);
        plotGlyph.setStacked(isStacked);
    }

    /**
     * Creates the axis glyphs from the axes and the data range: the category axis from the
     * categories, the value axes from the values of the series on them.
     */
    public void installAxisGlyph(CategoryPlotGlyph plotGlyph, ChartData data) {
        AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(data);
        xAxisGlyph.setAxisType(X_AXIS);
        plotGlyph.setxAxisGlyph(xAxisGlyph);

        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(data);
        // The y axis range covers only series placed on the left axis.
        yAxisGlyph.initMinMaxValue(getMinValueFromData(data, yAxisGlyph.isLog(), ChartAxisPosition.AXIS_LEFT),
                getMaxValueFromData(data, ChartAxisPosition.AXIS_LEFT));
        yAxisGlyph.setAxisType(Y_AXIS);
        plotGlyph.setyAxisGlyph(yAxisGlyph);

        // The second axis is built only when it is switched on and exists. It covers the series
        // placed on the right.
        if (isUseSecondAxis() && getSecondAxis() != null) {
            AxisGlyph secondAxisGlyph = getSecondAxis().createAxisGlyph(data);
            secondAxisGlyph.initMinMaxValue(getMinValueFromData(data, secondAxisGlyph.isLog(), ChartAxisPosition.AXIS_RIGHT),
                    getMaxValueFromData(data, ChartAxisPosition.AXIS_RIGHT));
            secondAxisGlyph.setAxisType(SECOND_AXIS);
            plotGlyph.setSecondAxisGlyph(secondAxisGlyph);
        }
        // Runs after the axes are set, so trend lines can widen the category axis.
        plotGlyph.axisExtendsMaxMinValueWithTrendLine(xAxisGlyph);
    }

    private ChartAxisPosition positionOf(int seriesIndex) {
        Object attr = getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
        // A series without an axis position condition belongs to the left axis.
        return attr instanceof AttrAxisPosition ? ((AttrAxisPosition) attr).getAxisPosition() : ChartAxisPosition.AXIS_LEFT;
    }

    /**
     * Stacked series reach the largest sum of positive values of a category; percentages go to
     * 1; plain series use the largest value.
     */
    @Override
    public double getMaxValueFromData(ChartData data, ChartAxisPosition position) {
        if (!(data instanceof NormalChartData)) {
            return 0;
        }
        // Decided by the y axis alone, for either position. A stacked percentage axis always tops
        // out at 1.
        if (getyAxis() instanceof NumberAxis && ((NumberAxis) getyAxis()).isPercentage() && stacksValues()) {
            return 1;
        }
        if (!stacksValues()) {
            return super.getMaxValueFromData(data, position);
        }
        NormalChartData chartData = (NormalChartData) data;
        // Starting at 0 keeps 0 in range, so all-negative data gives a max of 0.
        double max = 0;
        for (int c = 0; c < chartData.getCategoryLabelCount(); c++) {
            double sum = 0;
            for (int s = 0; s < chartData.getSeriesCount(); s++) {
                Object value = chartData.getValueAt(s, c);
                // Only positive numbers of series on this axis add up. A category with 3, -2 and 5
                // sums to 8. Non-numbers are skipped.
                if (value instanceof Number && ComparatorUtils.equals(positionOf(s), position) && ((Number) value).doubleValue() > 0) {
                    sum += ((Number) value).doubleValue();
                }
            }
            max = Math.max(max, sum);
        }
        return max;
    }

    /**
     * Stacked series reach the smallest sum of negative values of a category.
     */
    @Override
    public double getMinValueFromData(ChartData data, boolean onlyFraction, ChartAxisPosition position) {
        if (!(data instanceof NormalChartData)) {
            return 0;
        }
        // When onlyFraction is set (the y axis passes isLog), the plain per-value minimum is used
        // even for stacked series.
        if (!stacksValues() || onlyFraction) {
            return super.getMinValueFromData(data, onlyFraction, position);
        }
        NormalChartData chartData = (NormalChartData) data;
        // Starting at 0 keeps 0 in range. A category with 3, -2 and 5 gives -2.
        double min = 0;
        for (int c = 0; c < chartData.getCategoryLabelCount(); c++) {
            double sum = 0;
            for (int s = 0; s < chartData.getSeriesCount(); s++) {
                Object value = chartData.getValueAt(s, c);
                // Only negative numbers of series on this axis add up, and non-numbers are
                // skipped.
                if (value instanceof Number && ComparatorUtils.equals(positionOf(s), position) && ((Number) value).doubleValue() < 0) {
                    sum += ((Number) value).doubleValue();
                }
            }
            min = Math.min(min, sum);
        }
        return min;
    }

    @Override
    public boolean isSupportZoomCategoryAxis() {
        return true;
    }

    public boolean isSupportAxisReverse() {
        return true;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "CategoryAttr".equals(reader.getTagName())) {
            // Stacking is set only when a CategoryAttr node is read. A missing attribute reads as
            // false.
            this.isStacked = reader.getAttrAsBoolean("isStacked", false);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("CategoryAttr").attr("isStacked", isStacked).end();
    }

    @Override
    public boolean equals(Object obj) {
        // Two plots that are equal in every other way still differ when only one is stacked.
        return obj instanceof CategoryPlot && super.equals(obj)
                && ((CategoryPlot) obj).isStacked == isStacked;
    }
}
