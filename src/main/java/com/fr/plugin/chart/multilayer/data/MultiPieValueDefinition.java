package com.fr.plugin.chart.multilayer.data;

import com.fr.plugin.chart.base.VanChartDefinition;

public class MultiPieValueDefinition extends VanChartDefinition {
}
