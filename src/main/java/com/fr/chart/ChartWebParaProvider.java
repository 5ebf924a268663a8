package com.fr.chart;

import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.stable.script.CalculatorProvider;

/**
 * What a chart knows about where it is shown: its ID in the page, its size, the calculator of
 * the report and the font scale.
 */
public interface ChartWebParaProvider {

    WebChartIDInfo getChartIDInfo();

    CalculatorProvider getCalculator();

    int getWidth();

    int getHeight();

    /**
     * Multiplier of font sizes. ChartWebPara defaults it to 1.0, meaning no scaling.
     */
    double getFontScale();
}
