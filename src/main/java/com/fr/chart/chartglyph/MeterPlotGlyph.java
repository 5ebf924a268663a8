/*
 * Turns each point of the first series into a dial titled with its category name, laid out row by
 * row in a grid over the plot. The plot has no axes of its own and offers no legend. One dial
 * style is shared by every dial, written into the JSON and deep-copied on clone.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Rectangle2D;

/**
 * 仪表盘: one dial per category value, laid out in a grid over the plot.
 */
public class MeterPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -5245047380706007271L;
    private static final double GAP = 4;

    /**
     * Never null, because the setter replaces null with a default style.
     */
    private MeterStyle meterStyle = new MeterStyle();

    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle == null ? new MeterStyle() : meterStyle;
    }

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        // dials carry their own scale
    }

    /**
     * Gives every point a dial in its cell of a grid with about as many columns as rows.
     */
    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        if (getSeriesSize() == 0) {
            return;
        }
        // Only series 0 is drawn, so points of any other series get no dial.
        DataSeries series = getSeries(0);
        int count = series.getDataPointCount();
        if (count == 0) {
            return;
        }
        Rectangle2D b = getBounds();
        // Columns follow the plot's aspect. For 5 points in a 400 x 200 plot, sqrt(5 * 2) = 3.16
        // rounds up to 4 columns, and the height floor of 1 avoids dividing by zero.
        int columns = (int) Math.ceil(Math.sqrt(count * b.getWidth() / Math.max(b.getHeight(), 1)));
        columns = Math.max(1, Math.min(columns, count));
        // With 4 columns, 5 points need ceil(5 / 4) = 2 rows, so each cell is 100 x 100 and point
        // 4 lands in row 1, column 0.
        int rows = (int) Math.ceil((double) count / columns);
        double cellWidth = b.getWidth() / columns;
        double cellHeight = b.getHeight() / rows;
        for (int i = 0; i < count; i++) {
            DataPoint dataPoint = series.getDataPoint(i);
            TextGlyph title = new TextGlyph(dataPoint.getCategoryName(), meterStyle.getTitleTextAttr());
            // A null value shows as 0 on its dial.
            Meter meter = new Meter(title, dataPoint.isValueIsNull() ? 0 : dataPoint.getValue(), meterStyle);
            int row = i / columns;
            int column = i % columns;
            // Each dial is inset by GAP on every side, but is never narrower or shorter than 1.
            meter.setBounds(new Rectangle2D.Double(column * cellWidth + GAP, row * cellHeight + GAP,
                    Math.max(cellWidth - 2 * GAP, 1), Math.max(cellHeight - 2 * GAP, 1)));
            dataPoint.setDrawImpl(meter);
        }
    }

    @Override
    public boolean isSupportLegend() {
        return false;
    }

    @Override
    public String getPlotGlyphType() {
        return "MeterPlotGlyph";
    }

    @Override
    public String getChartType() {
        return "gauge";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("meterStyle", meterStyle.toJSONObject(repo));
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MeterPlotGlyph && super.equals(obj)
                && ComparatorUtils.equals(((MeterPlotGlyph) obj).meterStyle, meterStyle);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MeterPlotGlyph cloned = (MeterPlotGlyph) super.clone();
        cloned.meterStyle = (MeterStyle) meterStyle.clone();
        return cloned;
    }
}
