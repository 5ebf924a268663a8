package com.fr.plugin.chart.gantt.data;

public class VanGanttDefinition {
}
