package com.fr.chart;

import com.fr.base.chart.result.WebChartIDInfo;

public class HyperlinkNeedECNameProcessor {

    public void dealChartIDInfo(WebChartIDInfo arg) {
        
    }
}
