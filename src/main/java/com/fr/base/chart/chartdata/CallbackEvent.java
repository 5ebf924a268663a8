package com.fr.base.chart.chartdata;

/**
 * Called back when something the chart waited for (an image, data) is ready, so it repaints.
 */
public interface CallbackEvent {

    /**
     * Runs once the awaited image or data is ready, so the chart repaints.
     */
    void callback();
}
