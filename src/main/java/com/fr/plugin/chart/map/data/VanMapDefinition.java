package com.fr.plugin.chart.map.data;

public class VanMapDefinition {
}
