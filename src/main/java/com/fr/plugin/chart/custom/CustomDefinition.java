package com.fr.plugin.chart.custom;

public class CustomDefinition {
}
