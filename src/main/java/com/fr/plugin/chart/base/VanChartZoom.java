package com.fr.plugin.chart.base;

public class VanChartZoom {

    public boolean isZoomVisible() {
        return false;
    }

    public boolean isZoomGesture() {
        return false;
    }

    public Object getZoomType() {
        return null;
    }

    public Object getFrom() {
        return null;
    }

    public Object getTo() {
        return null;
    }

    public Object isZoomResize() {
        return null;
    }
}
