package com.fr.chartx.data;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * Where a (chartx) chart takes its data from: a data set or report cells, with the fields to
 * fetch.
 */
public interface ChartDataDefinitionProvider extends XMLable {

    /**
     * Fetches the fields' values.
     */
    void execute(CalculatorProvider calculator);

    /**
     * Lets the processor see the formulas of the fields.
     */
    void dealFormula(FormulaProcessor processor);
}
