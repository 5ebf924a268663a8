/*
 * A subclass of NormalReportDataDefinition that adds no members of its own.
 */
package com.fr.plugin.chart.data;

import com.fr.chart.chartdata.NormalReportDataDefinition;

import com.fr.chart.chartdata.SeriesDefinition;

public class VanChartNormalReportDataDefinition extends NormalReportDataDefinition {





}
