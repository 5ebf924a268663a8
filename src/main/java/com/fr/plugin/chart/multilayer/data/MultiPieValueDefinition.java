package com.fr.plugin.chart.multilayer.data;

public class MultiPieValueDefinition {
}
