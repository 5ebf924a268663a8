/*
 * Builds the drawable parts of a candlestick chart from the first series: for each stock data
 * point it makes a high-low line, a candle body and, when a second axis exists, a volume bar, all
 * placed in plot coordinates from the axes' bounds and scales. The stock values are read in the
 * fixed order volume, open, high, low, close, and a NaN value drops the part that needs it; a
 * missing close marks the point as null. Colours and line styles for up candles, down candles and
 * the high-low line come from the setters. Painting lays an optional error image over the series,
 * and the JSON output carries the error tooltip when set.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.LineStyleInfo;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 股价图: per category a candle from open to close (up or down colours), a line from high to
 * low, and a volume bar on the second axis.
 */
public class StockPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = -6215930447342347637L;
    /**
     * Candle body width as a share of one category's unit length: a 40-pixel unit gives a 20-pixel
     * candle.
     */
    private static final double CANDLE_SHARE = 0.5;
    /**
     * Volume bars are wider than candles: a 40-pixel unit gives a 28-pixel bar.
     */
    private static final double VOLUME_SHARE = 0.7;
    /**
     * Grey at alpha 120 of 255, so candles behind the volume bars stay visible.
     */
    private static final Color VOLUME_COLOR = new Color(150, 150, 150, 120);

    /**
     * Up colours and styles apply when close is at or above the open; the down ones below apply
     * when close is lower.
     */
    private Color upBarBackground = new Color(200, 45, 49);
    private Color upBarBorderLineBackground = new Color(200, 45, 49);
    private int upBarBorderLineStyle = 1;
    private Color downBarBackground = new Color(0, 127, 84);
    private Color downBarBorderLineBackground = new Color(0, 127, 84);
    private int downBarBorderLineStyle = 1;
    private int highLowLineStyle = 1;
    private Color highLowLineColor = Color.gray;
    private String errorToolTip;
    /**
     * Transient, so a deserialized plot has no error image until one is set again.
     */
    private transient BufferedImage errorImage;

    public void setUpBarBackground(Color upBarBackground) {
        this.upBarBackground = upBarBackground;
    }

    public void setUpBarBorderLineBackground(Color upBarBorderLineBackground) {
        this.upBarBorderLineBackground = upBarBorderLineBackground;
    }

    public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
        this.upBarBorderLineStyle = upBarBorderLineStyle;
    }

    public void setHighLowLineStyle(int highLowLineStyle) {
        this.highLowLineStyle = highLowLineStyle;
    }

    public void setHighLowLineColor(Color highLowLineColor) {
        this.highLowLineColor = highLowLineColor;
    }

    public void setDownBarBackground(Color downBarBackground) {
        this.downBarBackground = downBarBackground;
    }

    public void setDownBarBorderLineBackground(Color downBarBorderLineBackground) {
        this.downBarBorderLineBackground = downBarBorderLineBackground;
    }

    public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
        this.downBarBorderLineStyle = downBarBorderLineStyle;
    }

    /**
     * @param errorToolTip the names of the required values the data lacks
     */
    public void setErrorToopTip(String errorToolTip) {
        this.errorToolTip = errorToolTip;
    }

    public void setErrorImage(BufferedImage errorImage) {
        this.errorImage = errorImage;
    }

    /**
     * Axis points are relative to the axis's own bounds; adding the bounds' y gives a plot y, e.g.
     * an axis at y 10 whose point for a value lies at 120 gives 130.
     */
    private double yOf(AxisGlyph axis, double value) {
        return axis.getBounds().getY() + axis.getPoint2D(value).getY();
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph xAxis = getxAxisGlyph();
        AxisGlyph priceAxis = getyAxisGlyph();
        // Without an x axis, a price axis or any series, nothing is laid out and points keep their
        // earlier parts.
        if (xAxis == null || priceAxis == null || getSeriesSize() == 0) {
            return;
        }
        AxisGlyph volumeAxis = getSecondAxisGlyph();
        // Only the first series is read; any further series get no candles.
        DataSeries series = getSeries(0);
        double unit = xAxis.getUnitLength();
        for (int c = 0; c < series.getDataPointCount(); c++) {
            if (!(series.getDataPoint(c) instanceof DataPoint4Stock)) {
                continue;
            }
            DataPoint4Stock point = (DataPoint4Stock) series.getDataPoint(c);
            // Indexes 0 to 4 are volume, open, high, low and close, matching the reads below.
            double[] v = point.getStockValues();
            double volume = v[0];
            double open = v[1];
            double high = v[2];
            double low = v[3];
            double close = v[4];
            // Half a unit past the tick value puts the candle in the middle of its category slot
            // rather than on its edge.
            Point2D center = xAxis.getPoint2D(xAxis.getTickIndex4Value(c) + 0.5);
            // The x axis's own offset is added the same way yOf adds the y offset.
            double x = center.getX() + xAxis.getBounds().getX();
            // The high-low line needs both ends; if either is NaN the point gets no line.
            if (!Double.isNaN(high) && !Double.isNaN(low)) {
                GeneralPath line = new GeneralPath();
                line.moveTo((float) x, (float) yOf(priceAxis, high));
                line.lineTo((float) x, (float) yOf(priceAxis, low));
                FoldLine highLow = new FoldLine(line);
                LineStyleInfo info = new LineStyleInfo();
                info.setAttrLineColor(new AttrColor(highLowLineColor));
                info.setAttrLineStyle(new AttrLineStyle(highLowLineStyle));
                highLow.setLineStyleInfo(info);
                point.setHighLowLine(highLow);
            }
            if (!Double.isNaN(close)) {
                // With no open the body starts at the close, so it counts as up and is drawn flat.
                double begin = Double.isNaN(open) ? close : open;
                boolean up = close >= begin;
                double y1 = yOf(priceAxis, Math.max(begin, close));
                double y2 = yOf(priceAxis, Math.min(begin, close));
                double width = unit * CANDLE_SHARE;
                // A minimum height of 1 keeps a flat candle visible: open = close at y 80 gives a
                // rectangle at 80, 1 pixel high.
                ShapeGlyph body = new ShapeGlyph(new Rectangle2D.Double(x - width / 2, Math.min(y1, y2), width, Math.max(Math.abs(y2 - y1), 1)));
                body.setBackground(ColorBackground.getInstance(up ? upBarBackground : downBarBackground));
                body.setBorderColor(up ? upBarBorderLineBackground : downBarBorderLineBackground);
                body.setBorderStyle(up ? upBarBorderLineStyle : downBarBorderLineStyle);
                point.setDrawImpl(body);
            } else {
                // No close means no body; the point is flagged as holding no value.
                point.setValueIsNull(true);
            }
            if (volumeAxis != null && !Double.isNaN(volume)) {
                double width = unit * VOLUME_SHARE;
                // Bars run from the axis's cross value to the volume; min and abs give a positive
                // height whichever of the two lies higher.
                double base = yOf(volumeAxis, volumeAxis.getCrossValueInPlot());
                double top = yOf(volumeAxis, volume);
                ShapeGlyph bar = new ShapeGlyph(new Rectangle2D.Double(x - width / 2, Math.min(base, top), width, Math.abs(base - top)));
                bar.setBackground(ColorBackground.getInstance(VOLUME_COLOR));
                point.setVolumeGlyph(bar);
            }
            // Each point's label is set up here, and their bounds are settled together after the
            // loop.
            dealDataPointLabel(point, resolution);
        }
        dealLabelBoundsInOrder();
    }

    @Override
    protected void drawSeries(Graphics g, int resolution) {
        // The error image is drawn after the series, so it covers them, centred in the plot; an
        // image larger than the plot gets a negative offset and overhangs evenly.
        super.drawSeries(g, resolution);
        if (errorImage != null) {
            Rectangle2D b = getBounds();
            ((Graphics2D) g).drawImage(errorImage, (int) (b.getWidth() - errorImage.getWidth()) / 2,
                    (int) (b.getHeight() - errorImage.getHeight()) / 2, null);
        }
    }

    @Override
    public boolean isSupportLegend() {
        return true;
    }

    @Override
    public String getPlotGlyphType() {
        return "StockPlotGlyph";
    }

    @Override
    public String getChartType() {
        return "stock";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        // The key is written only when a tooltip has been set.
        if (errorToolTip != null) {
            jo.put("errorToolTip", errorToolTip);
        }
        return jo;
    }
}
