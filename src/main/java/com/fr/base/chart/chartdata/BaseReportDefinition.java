package com.fr.base.chart.chartdata;

import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

/**
 * A chart definition on report cells (formulas over the cells of the sheet).
 */
public interface BaseReportDefinition extends TopDefinitionProvider {

    /**
     * Computes the chart data from the cells the definition names, with the executor and the cell
     * box as context.
     */
    ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey cacheKey);

    /**
     * Like the overload above, with the processor deciding how the rows are taken.
     */
    ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey cacheKey, DataProcessor processor);
}
