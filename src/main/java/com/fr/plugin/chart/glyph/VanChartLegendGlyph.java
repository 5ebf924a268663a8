package com.fr.plugin.chart.glyph;

import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import java.awt.geom.Rectangle2D;

/**
 * The glyph of a VanChart legend. VanChart legends are laid out by the browser; in this tree no
 * legend floats over the chart or limits its size, so the glyph is placed beside the chart.
 */
public abstract class VanChartLegendGlyph extends LegendGlyph {

    private int roundRadius;

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    /**
     * Places the legend at its position inside the container and takes its room from the chart.
     */
    public void layoutLegendAndRefreshChartBounds(Rectangle2D containerBounds, Rectangle2D chartBounds, double chartTop, double chartMinFreeSpace, int resolution) {
        // The preferred size is measured against the whole chart area, before the legend's room is
        // taken from it.
        java.awt.geom.Dimension2D size = preferredDimension(resolution, chartBounds.getWidth(), chartBounds.getHeight());
        double width = size.getWidth();
        double height = size.getHeight();
        double x;
        double y;
        // TOP and BOTTOM centre the legend across, LEFT centres it down, and RIGHT_TOP takes the
        // top right corner. Any other position is placed at the right, centred down. For example,
        // a 100x40 legend at TOP of chart bounds (0, 0, 400, 300) lands at x 150, y 0.
        switch (getPosition()) {
            case TOP:
                x = chartBounds.getX() + (chartBounds.getWidth() - width) / 2;
                y = chartBounds.getY();
                break;
            case BOTTOM:
                x = chartBounds.getX() + (chartBounds.getWidth() - width) / 2;
                y = chartBounds.getMaxY() - height;
                break;
            case LEFT:
                x = chartBounds.getX();
                y = chartBounds.getY() + (chartBounds.getHeight() - height) / 2;
                break;
            case RIGHT_TOP:
                x = chartBounds.getMaxX() - width;
                y = chartBounds.getY();
                break;
            default:
                x = chartBounds.getMaxX() - width;
                y = chartBounds.getY() + (chartBounds.getHeight() - height) / 2;
        }
        setLegendBounds(new Rectangle2D.Double(x, y, width, height));
        // getBounds gives the bounds just set, so the chart gives up exactly the legend placed
        // above.
        refreshChartBoundsWithLegendBounds(chartBounds, getBounds(), chartTop, chartMinFreeSpace);
    }

    public void setLegendBounds(java.awt.geom.Rectangle2D bounds) {
        setBounds(bounds);
    }

    public boolean isFloating() {
        return false;
    }

    public double getFloatPercentX() {
        return 0;
    }

    public double getFloatPercentY() {
        return 0;
    }

    public boolean isLimitSize() {
        return false;
    }

    public double getMaxHeight() {
        return 0;
    }

    /**
     * Puts the legend into the chart's JSON (as "legend").
     */
    public void addLegendJSON(JSONObject jo, Repository repository) throws JSONException {
        jo.put("legend", toJSONObject(repository));
    }

    /**
     * @return the JSON of the legend when the chart refreshes its data: a plain legend changes
     * nothing
     */
    public JSONObject addLegendJSON4Refresh(JSONObject jo, Repository repository) throws JSONException {
        return jo;
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toJSONObject(repository);
        jo.put("enabled", isVisible());
        jo.put("borderRadius", roundRadius);
        return jo;
    }

    /**
     * Takes the legend's room from the chart: the side the legend stands on moves in by the
     * legend's size, keeping at least chartMinFreeSpace of the chart and not above chartTop.
     */
    public void refreshChartBoundsWithLegendBounds(Rectangle2D chartBounds, Rectangle2D legendBounds, double chartTop, double chartMinFreeSpace) {
        // Nothing changes when either bounds is missing.
        if (chartBounds == null || legendBounds == null) {
            return;
        }
        double x = chartBounds.getX();
        // The chart never starts above chartTop, and its height is measured from there.
        double y = Math.max(chartBounds.getY(), chartTop);
        double width = chartBounds.getWidth();
        double height = chartBounds.getMaxY() - y;
        switch (getPosition()) {
            case TOP:
                // Chart from y 0 to 300, legend ending at y 40 and chartTop 20: y becomes 40 and
                // the height 260.
                y = Math.max(y, legendBounds.getMaxY());
                height = chartBounds.getMaxY() - y;
                break;
            case BOTTOM:
                height = legendBounds.getY() - y;
                break;
            case LEFT:
                x = legendBounds.getMaxX();
                width = chartBounds.getMaxX() - x;
                break;
            default:
                // Every other position cuts from the right: the width runs up to the legend's left
                // edge.
                width = legendBounds.getX() - x;
        }
        // The same minimum holds for width and height. Where it applies, the chart overlaps the
        // legend. A width of -10 with a minimum of 50 gives 50.
        chartBounds.setRect(x, y, Math.max(width, chartMinFreeSpace), Math.max(height, chartMinFreeSpace));
    }
}
