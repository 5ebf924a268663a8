/*
 * Turns a ChartCollection and the web request parameters into a painter. createResultChartPainter
 * first evaluates the collection's formulas with the request calculator and then hands off to
 * createResultChartPainterWithOutDealFormula. That method returns null for an empty collection.
 * Otherwise the selected chart provider decides, given the client's mobile version, between a
 * query-only ResultChartPainter and a compatible ChartPainter that gets one ChartGlyph per chart.
 * The compatible path evaluates each chart's filter definition against the shared calculator. It
 * moves the calculator's locator while doing so and puts the saved position back afterwards.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.chart.result.CompatiblePara;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.base.chart.result.WebChartType;
import com.fr.chart.ChartWebPara;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chartx.attr.ChartProvider;
import com.fr.chartx.result.ResultChartPainter;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.vanchart.VanChart;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;

import org.jetbrains.annotations.NotNull;

public class CompatibleChartCollectionHelper {

    /**
     * Version threshold: a mobile client whose version compares at or below this value is treated
     * as old.
     */
    private static final String LAST_SHOW_VANCHART_MOBILE_VERSION = "10.2.33";

    public static BaseChartPainter createResultChartPainter(ChartCollection chartCollection, ChartWebPara webPara) {
        // Formulas must be evaluated before painting; callers that have already evaluated them
        // call the method below directly.
        chartCollection.calculateFormula(webPara.getCalculator());
        return createResultChartPainterWithOutDealFormula(chartCollection, webPara);
    }

    public static BaseChartPainter createResultChartPainterWithOutDealFormula(@NotNull ChartCollection chartCollection, ChartWebPara webPara) {
        // An empty collection yields null instead of a painter, so callers must handle a null
        // result.
        if (chartCollection.getChartCount() == 0) {
            return null;
        } else {
            return isExecuteTypeWithOutGlyph(chartCollection, webPara) ? createChartPainter(chartCollection, webPara) : createCompatibleChartPainter(chartCollection, webPara);
        }
    }

    private static ResultChartPainter createChartPainter(ChartCollection chartCollection, ChartWebPara webPara) {
        return new ResultChartPainter(chartCollection,webPara);
    }

    /**
     * 是否只执行query
     */
    private static boolean isExecuteTypeWithOutGlyph(ChartCollection collection, ChartWebPara webPara) {
        // A blank mobile version leaves isOld false, and so does a version comparing above the
        // threshold; "10.2.33" itself or anything comparing lower sets it to true.
        boolean isOld = false;
        String version = webPara.getMobileVersion();
        if (StringUtils.isNotBlank(version) && ComparatorUtils.compare(version, LAST_SHOW_VANCHART_MOBILE_VERSION) <= 0) {
            isOld = true;
        }
        // The selected provider makes the final choice between the query-only painter and the
        // glyph-building path.
        return collection.getSelectedChartProvider(ChartProvider.class).isExecuteTypeWithOutGlyph(isOld);
    }

    @Deprecated
    private static ChartPainter createCompatibleChartPainter(ChartCollection chartCollection, ChartWebPara webPara) {
        WebChartIDInfo idInfo = webPara.getChartIDInfo();
        // Without compatible parameters the type switch is skipped and only table or report
        // definitions are evaluated against the calculator.
        if (webPara.getCompatiblePara() == null) {
            return createChartPainterJustTableData(chartCollection, webPara);
        }
        // Only the float and cell chart types get box-aware evaluation; every other type,
        // DESIGNER_CHART included, takes the table-data path.
        switch (idInfo.getType()) {
            case FLOAT_CHART:
            case CPT_CELL_CHART:
            case FORM_EC_CELL_CHART:
            case POLY_EC_CELL_CHART:
                return dealWithChart(chartCollection, webPara);
            default:
                return createChartPainterJustTableData(chartCollection, webPara);
        }
    }

    private static ChartPainter createChartPainterNoData(ChartCollection chartCollection, ChartWebPara webPara) {
        // Builds the painter with no glyphs yet and converts each chart that getChart returns as a
        // VanChart to its top definition; null entries are skipped.
        ChartPainter chartPainter = new ChartPainter(chartCollection, webPara);
        chartPainter.setSelectedIndex(chartCollection.getSelectedIndex());
        int chartCount = chartCollection.getChartCount();
        for (int i = 0; i < chartCount; i++) {
            VanChart chart = chartCollection.getChart(i, VanChart.class);
            if (chart != null) {
                chart.covertToTopDefinition();
            }
        }
        return chartPainter;
    }

    @Deprecated
    private static ChartPainter createChartPainterJustTableData(ChartCollection chartCollection, ChartWebPara webPara) {
        Calculator calculator = (Calculator) webPara.getCalculator();
        // The locator position is saved and then reset, so definitions are evaluated without a
        // cell context; after the loop it is restored only if a position had been saved.
        ColumnRow current = calculator.getLocator().getCurrent();
        calculator.getLocator().reset();
        ChartPainter chartPainter = createChartPainterNoData(chartCollection, webPara);
        for (int i = 0, len = chartCollection.getChartCount(); i < len; i++) {
            Chart chart = chartCollection.getChart(i, Chart.class);
            TopDefinitionProvider filterDefinition = chart.getFilterDefinition();
            ChartData chartData = null;
            // Designer charts use the chart's default sample data instead of evaluating any
            // definition.
            if (WebChartType.DESIGNER_CHART.equals(webPara.getChartIDInfo().getType())) {
                chartData = chart.defaultChartData();
            } else if (filterDefinition instanceof TableDataDefinition) {
                chartData = ((TableDataDefinition) filterDefinition).calcu4ChartData(calculator, chart.getDataProcessor());
            } else if (filterDefinition instanceof ReportDataDefinition) {
                chartData = ((ReportDataDefinition) filterDefinition).calculateChartDataWithFormCalculator(calculator);
            }
            // A definition of an unmatched type, or one whose evaluation returns null, falls back
            // to the chart's null data, so every chart still gets a glyph.
            if (chartData == null) {
                chartData = chart.createNullChartData();
            }
            ChartGlyph chartGlyph = (ChartGlyph) chart.createGlyph(chartData);
            chartGlyph.setChartWebPara(webPara);
            // Chart switching is offered only when the collection holds more than one chart.
            chartGlyph.setUseChangeChart(chartCollection.getChartCount() > 1);
            chartGlyph.setUseDragRefresh(isNeedRefreshButton(chartCollection));
            chartPainter.addNamedGlyph(chartCollection.getChartName(i), chartGlyph);
        }
        if (current != null) {
            calculator.getLocator().update(current);
        }
        return chartPainter;


    }

    private static ChartPainter dealWithChart(ChartCollection chartCollection, ChartWebPara webPara) {
        CompatiblePara compatiblePara = webPara.getCompatiblePara();
        Calculator calculator = (Calculator) webPara.getCalculator();
        ChartPainter chartPainter = createChartPainterNoData(chartCollection, webPara);
        for (int i = 0, len = chartCollection.getChartCount(); i < len; i++) {
            // The position is saved for each chart and the locator is moved to the compatible
            // box's column and row, or cleared when there is no box. The saved position is put
            // back before the glyph is built.
            ColumnRow current = calculator.getLocator().getCurrent();

            if (compatiblePara.getBox() != null) {
                calculator.getLocator().update(ColumnRow.valueOf(compatiblePara.getBox().getColumn(), compatiblePara.getBox().getRow()));
            } else {
                calculator.getLocator().update(null);
            }
            Chart chart = chartCollection.getChart(i, Chart.class);
            TopDefinitionProvider filterDefinition = chart.getFilterDefinition();
            ChartData chartData = null;
            if (WebChartType.DESIGNER_CHART.equals(webPara.getChartIDInfo().getType())) {
                chartData = chart.defaultChartData();
            } else if (filterDefinition instanceof BaseTableDefinition) {
                chartData = ((BaseTableDefinition) filterDefinition).calcu4ChartData(calculator, chart.getDataProcessor());
            } else if (filterDefinition instanceof BaseReportDefinition) {
                // Report definitions run with the compatible parameters' executor, box and cell
                // list, and the result is converted to top-level chart data.
                chartData = filterDefinition.createTopChartData(((BaseReportDefinition) filterDefinition).executeData(compatiblePara.getSuperExecutor(), compatiblePara.getBox(), calculator,compatiblePara.getPE_CC_LIST()), calculator);
            }
            if (current != null) {
                calculator.getLocator().update(current);
            }
            if (chartData == null) {
                chartData = chart.createNullChartData();
            }
            ChartGlyph chartGlyph = (ChartGlyph) chart.createGlyph(chartData);
            chartGlyph.setChartWebPara(webPara);
            chartGlyph.setUseChangeChart(chartCollection.getChartCount() > 1);
            chartGlyph.setUseDragRefresh(isNeedRefreshButton(chartCollection));
            chartPainter.addNamedGlyph(chartCollection.getChartName(i), chartGlyph);
        }
        return chartPainter;
    }

    /**
     * True when the collection has more than one chart or when a plot allows series drag. A null
     * plot ends the scan with false at once; for example, two charts whose first plot is null give
     * false even though len is 2.
     */
    private static boolean isNeedRefreshButton(ChartCollection chartCollection) {
        int len = chartCollection.getChartCount();
        boolean needRefresh = false;
        // The loop stops at the first plot that allows series drag, because needRefresh is then
        // true.
        for (int i = 0; i < len && !needRefresh; i++) {
            Plot chartPlot = chartCollection.getChart(i, Chart.class).getPlot();
            if (chartPlot == null) {
                return false;
            }
            needRefresh |= (chartPlot.isSeriesDragEnable() || needRefresh);
        }
        return needRefresh || len > 1;
    }
}
