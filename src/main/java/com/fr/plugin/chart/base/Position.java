package com.fr.plugin.chart.base;

public class Position {
}
