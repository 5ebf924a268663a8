package com.fr.plugin.chart.drillmap.data;

import com.fr.plugin.chart.base.VanChartDefinition;

public class DrillMapDefinition extends VanChartDefinition {
}
