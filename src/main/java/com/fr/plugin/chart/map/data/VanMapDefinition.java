package com.fr.plugin.chart.map.data;

import com.fr.plugin.chart.base.VanChartDefinition;

public class VanMapDefinition extends VanChartDefinition {
}
