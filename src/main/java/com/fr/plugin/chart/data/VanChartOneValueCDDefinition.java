package com.fr.plugin.chart.data;

import com.fr.chart.chartdata.OneValueCDDefinition;

/**
 * VanChart form of the one-value table definition: the same columns and aggregation as the
 * classic definition, read from the classic "OneValueCDDefinition" tag.
 */
public class VanChartOneValueCDDefinition extends OneValueCDDefinition {
    /**
     * Fixed serialization version; keep it unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
}
