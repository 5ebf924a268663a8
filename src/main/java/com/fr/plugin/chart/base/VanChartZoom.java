package com.fr.plugin.chart.base;

/**
 * The zoom of a VanChart: by dragging (the zoom type: "x", "y", "xy" or "none"), or with the
 * zoom tool over a range of categories (from, to: values or formulas); gestures and the zoom
 * control of maps.
 */
public class VanChartZoom {

    /**
     * By default there is no zoom tool, gestures are on and drag zoom is off. A null from or to
     * means no range is set.
     */
    private boolean zoomVisible = false;
    private boolean zoomGesture = true;
    private String zoomType = "none";
    private Object from;
    private Object to;
    private boolean zoomResize = true;

    public boolean isZoomVisible() {
        return zoomVisible;
    }

    public boolean isZoomGesture() {
        return zoomGesture;
    }

    public String getZoomType() {
        return zoomType;
    }

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }

    public boolean isZoomResize() {
        return zoomResize;
    }
}
