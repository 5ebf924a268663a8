package com.fr.plugin.chart.wordcloud.data;

import com.fr.calculate.SuperExecutor;
import com.fr.base.Key;
import com.fr.stable.script.CalculatorKey;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.script.Calculator;
import com.fr.chart.chartdata.ReportDataDefinition;
public class WordCloudReportDefinition extends ReportDataDefinition {

    @Override
    public ChartData createChartData(Calculator calculator) {
        return null;
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey cacheKey) {
        return null;
    }
}
