/*
 * Paints an area series and then its top fold line over it, so the line is never hidden by the
 * fill. When the series style asks to avoid the default drawing, each data point paints itself
 * instead of going through DataSeries.draw. Cloning gives the copy its own fold line.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics;

/**
 * A series of an area chart: the filled area, with the fold line along its top painted over
 * it.
 */
public class DataSeries4Area extends DataSeries {

    private static final long serialVersionUID = -5405935839398342186L;

    private FoldLine topFoldLine;

    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }

    public FoldLine getTopFoldLine() {
        return topFoldLine;
    }

    public void setTopFoldLine(FoldLine topFoldLine) {
        this.topFoldLine = topFoldLine;
    }

    @Override
    public void draw(Graphics g, int resolution) {
        // A null style counts as not avoiding, so the default DataSeries drawing runs.
        if (getDataSeriesStyle() == null || !getDataSeriesStyle().isAvoidOriginDraw()) {
            super.draw(g, resolution);
        } else {
            for (int i = 0; i < getDataPointCount(); i++) {
                getDataPoint(i).draw(g, resolution);
            }
        }
        if (topFoldLine != null) {
            topFoldLine.draw(g, resolution);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DataSeries4Area cloned = (DataSeries4Area) super.clone();
        if (topFoldLine != null) {
            cloned.topFoldLine = (FoldLine) topFoldLine.clone();
        }
        return cloned;
    }
}
