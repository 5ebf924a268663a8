package com.fr.plugin.chart;

/**
 * What the designer does when resources that drawing VanCharts needs (map data, the PhantomJS
 * server) are missing from the workspace: it downloads them. The designer registers it
 * (DesignImageEvent.registerDownloadSourcesEvent).
 */
public interface DownloadSourcesEvent {

    /**
     * It takes no arguments and returns nothing. The implementer decides which resources to fetch.
     */
    void downloadSources();
}
