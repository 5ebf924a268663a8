package com.fr.plugin.chart;

public class DownloadSourcesEvent {

    public void downloadSources() {
        
    }
}
