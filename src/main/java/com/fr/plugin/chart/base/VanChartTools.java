package com.fr.plugin.chart.base;

/**
 * The tool bar of a VanChart: sorting, export to an image and full screen, and whether the bar
 * hides until the pointer comes near.
 */
public class VanChartTools {

    /**
     * By default all three tools are on, and the bar hides until the pointer comes near.
     */
    private boolean sort = true;
    private boolean export = true;
    private boolean fullScreen = true;
    private boolean hidden = true;

    public boolean isSort() {
        return sort;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    public boolean isExport() {
        return export;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isHidden() {
        return hidden;
    }
}
