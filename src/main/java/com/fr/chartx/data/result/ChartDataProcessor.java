/*
 * Defines a two-step contract: execute consumes a data definition, then getResult returns what it
 * built.
 */
package com.fr.chartx.data.result;

import com.fr.chartx.data.ChartDataDefinitionProvider;

public interface ChartDataProcessor<T extends ChartDataDefinitionProvider, R extends ChartDataResult> {

    void execute(T provider);

    R getResult();
}
