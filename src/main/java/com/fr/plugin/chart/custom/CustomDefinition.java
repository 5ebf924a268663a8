package com.fr.plugin.chart.custom;

import com.fr.plugin.chart.base.VanChartDefinition;

public class CustomDefinition extends VanChartDefinition {
}
