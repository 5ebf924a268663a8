package com.fr.plugin.chart.gantt.data;

import com.fr.plugin.chart.base.VanChartDefinition;

public class VanGanttDefinition extends VanChartDefinition {
}
