package com.fr.plugin.chart.data;

import com.fr.chart.chartdata.MoreNameCDDefinition;

/**
 * VanChart form of the summary-columns table definition, read from the classic
 * "MoreNameCDDefinition" tag.
 */
public class VanChartMoreNameCDDefinition extends MoreNameCDDefinition {
    /**
     * Fixed serialization version; keep it unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;
}
