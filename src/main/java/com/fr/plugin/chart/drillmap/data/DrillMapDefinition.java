package com.fr.plugin.chart.drillmap.data;

public class DrillMapDefinition {
}
