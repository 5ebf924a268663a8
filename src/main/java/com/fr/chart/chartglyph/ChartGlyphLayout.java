/*
 * Divides a chart's bounds among its title, legend, data sheet and plot, in the chart's own
 * coordinates. A working area inset by GAP is shrunk step by step as the legend takes its side and
 * the data sheet takes the bottom. The plot gets what remains, through plotDoLayout, which lays
 * out axes before series. A data sheet is then aligned with a category plot's layout.
 */
package com.fr.chart.chartglyph;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Lays out a chart inside its bounds: the title on top, the legend on its side, the data sheet
 * under the plot, and the plot in what is left; then the plot lays out its axes and series.
 */
public final class ChartGlyphLayout {

    /**
     * Margin around the chart and gap between the legend and the rest.
     */
    private static final double GAP = 5;
    /**
     * A side legend gets at most 40% of the width, and a top or bottom legend at most 40% of the
     * height.
     */
    private static final double LEGEND_MAX_SHARE = 0.4;

    private ChartGlyphLayout() {
    }

    /**
     * Lays out title, legend, data sheet and plot of the chart, in chart coordinates (the chart's
     * own origin at 0, 0).
     */
    public static void doLayout(ChartGlyph chartGlyph, int resolution) {
        Rectangle2D chartBounds = chartGlyph.getBounds();
        if (chartBounds == null) {
            return;
        }
        // A 400×300 chart gives the area (5,5,390,290); the minimum of 1 keeps the size positive
        // for tiny charts.
        Rectangle2D area = new Rectangle2D.Double(GAP, GAP,
                Math.max(chartBounds.getWidth() - 2 * GAP, 1), Math.max(chartBounds.getHeight() - 2 * GAP, 1));

        TitleGlyph title = chartGlyph.getTitleGlyph();
        if (title != null && title.isVisible() && title.getText() != null && title.getText().length() > 0) {
            title.layoutTitleAndRefreshChartBounds(area, GAP, GAP, resolution);
        }

        LegendGlyph legend = chartGlyph.getLegendGlyph();
        // A hidden legend or one with no items takes no space.
        if (legend != null && legend.isVisible() && legend.getItems().length > 0) {
            layoutLegend(legend, area, resolution);
        }

        PlotGlyph plot = chartGlyph.getPlotGlyph();
        DataSheetGlyph sheet = chartGlyph.getDataSheetGlyph();
        if (sheet != null) {
            // The sheet is capped at half the remaining height and cut from the bottom, so the
            // plot keeps at least the upper half.
            double sheetHeight = Math.min(sheet.preferredHeight(resolution), area.getHeight() / 2);
            sheet.setBounds(new Rectangle2D.Double(area.getX(), area.getMaxY() - sheetHeight, area.getWidth(), sheetHeight));
            area.setRect(area.getX(), area.getY(), area.getWidth(), area.getHeight() - sheetHeight);
        }
        if (plot != null) {
            plotDoLayout(area, chartGlyph, resolution);
            // The sheet is aligned only after the plot's axes are laid out, and only for a
            // category plot with an x axis.
            if (sheet != null && plot instanceof CategoryPlotGlyph && ((CategoryPlotGlyph) plot).getxAxisGlyph() != null) {
                ((CategoryPlotGlyph) plot).doLayout(sheet);
            }
        }
    }

    private static void layoutLegend(LegendGlyph legend, Rectangle2D area, int resolution) {
        int position = legend.getPosition();
        boolean horizontal = position == LegendGlyph.TOP || position == LegendGlyph.BOTTOM;
        // In a 390-wide area, a side legend may be at most 156 wide.
        double maxWidth = horizontal ? area.getWidth() : area.getWidth() * LEGEND_MAX_SHARE;
        double maxHeight = horizontal ? area.getHeight() * LEGEND_MAX_SHARE : area.getHeight();
        Dimension2D dim = legend.preferredDimension(resolution, maxWidth, maxHeight);
        double w = dim.getWidth();
        double h = dim.getHeight();
        switch (position) {
            case LegendGlyph.TOP:
                legend.setBounds(new Rectangle2D.Double(area.getX() + (area.getWidth() - w) / 2, area.getY(), w, h));
                // Top: the area starts below the legend and loses its height plus GAP.
                area.setRect(area.getX(), area.getY() + h + GAP, area.getWidth(), area.getHeight() - h - GAP);
                break;
            case LegendGlyph.BOTTOM:
                legend.setBounds(new Rectangle2D.Double(area.getX() + (area.getWidth() - w) / 2, area.getMaxY() - h, w, h));
                area.setRect(area.getX(), area.getY(), area.getWidth(), area.getHeight() - h - GAP);
                break;
            case LegendGlyph.LEFT:
                legend.setBounds(new Rectangle2D.Double(area.getX(), area.getY() + (area.getHeight() - h) / 2, w, h));
                area.setRect(area.getX() + w + GAP, area.getY(), area.getWidth() - w - GAP, area.getHeight());
                break;
            case LegendGlyph.RIGHT_TOP:
                legend.setBounds(new Rectangle2D.Double(area.getMaxX() - w, area.getY(), w, h));
                area.setRect(area.getX(), area.getY(), area.getWidth() - w - GAP, area.getHeight());
                break;
            // Right and any other position: the legend is centred vertically on the right edge.
            default:
                legend.setBounds(new Rectangle2D.Double(area.getMaxX() - w, area.getY() + (area.getHeight() - h) / 2, w, h));
                area.setRect(area.getX(), area.getY(), area.getWidth() - w - GAP, area.getHeight());
                break;
        }
        // Items are laid out only after the legend's bounds are set.
        legend.layoutItems(resolution);
    }

    /**
     * Gives the chart's plot the bounds and lays out its axes and series in them.
     */
    public static void plotDoLayout(Rectangle2D bounds, ChartGlyph chartGlyph, int resolution) {
        PlotGlyph plot = chartGlyph == null ? null : chartGlyph.getPlotGlyph();
        if (plot == null || bounds == null) {
            return;
        }
        // A copy is passed, so later changes to the caller's area do not move the plot.
        plot.setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
        // Axes go first because series layout maps values through the axes' bounds and units.
        plot.layoutAxisGlyph(resolution);
        plot.layoutDataSeriesGlyph(resolution);
    }
}
