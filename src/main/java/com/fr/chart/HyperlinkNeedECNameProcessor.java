package com.fr.chart;

import com.fr.base.chart.result.WebChartIDInfo;

/**
 * A chart hyperlink that needs to know which chart (and cell) it belongs to, to name its target.
 */
public interface HyperlinkNeedECNameProcessor {

    /**
     * Hands the link the identity of the chart it belongs to.
     */
    void dealChartIDInfo(WebChartIDInfo idInfo);
}
