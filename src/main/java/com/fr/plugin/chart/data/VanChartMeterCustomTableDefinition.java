package com.fr.plugin.chart.data;

public class VanChartMeterCustomTableDefinition {
}
