/*
 * Builds a drawable trend line from a series' points. The constructor keeps the line style and
 * name, then fit either averages the points for a moving average or fits coefficients through
 * TrendLineFitting and samples the fitted curve into the path. With fewer than two points or no
 * fit, path and coefficients stay empty and draw paints nothing.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartEquationType;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.TrendLine;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A fitted trend line over the points of a series, in plot coordinates. The fit is done on the
 * points' pixel positions: x grows to the right, and for value axes y grows downwards, which is
 * a linear map of the values, so linear and polynomial fits are the same as on the values.
 */
public class TrendLineGlyph extends SpecialGlyph {

    private static final long serialVersionUID = -5566512919059313437L;
    /**
     * The fitted curve is sampled at CURVE_STEPS + 1 evenly spaced x values, joined by straight
     * segments.
     */
    private static final int CURVE_STEPS = 50;

    private GeneralPath path = new GeneralPath();
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();
    private String trendLineName = "";
    private double[] coefficients = new double[0];

    public TrendLineGlyph() {
    }

    /**
     * Fits the points with the trend line's equation and builds the path from
     * minX - backward to maxX + forward.
     *
     * @param trendLine 趋势线定义
     * @param xs        点的 x
     * @param ys        点的 y
     * @param forward   向前延伸的像素
     * @param backward  向后延伸的像素
     */
    public TrendLineGlyph(TrendLine trendLine, double[] xs, double[] ys, double forward, double backward) {
        // A trend line without a style falls back to a default LineStyleInfo, so draw has
        // something to paint with.
        this.lineStyleInfo = trendLine.getLineStyleInfo() == null ? new LineStyleInfo() : trendLine.getLineStyleInfo();
        this.trendLineName = trendLine.getTrendLineName();
        fit(trendLine, xs, ys, forward, backward);
    }

    private void fit(TrendLine trendLine, double[] xs, double[] ys, double forward, double backward) {
        // Only the first min(xs.length, ys.length) points are used; with fewer than two, nothing
        // is fitted.
        int n = Math.min(xs.length, ys.length);
        if (n < 2) {
            return;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
        }
        ChartEquationType type = trendLine.getEquation();
        if (type == ChartEquationType.MAVERAGE) {
            // A moving average uses no equation and ignores forward and backward; its period is
            // raised to at least 2.
            buildMovingAverage(xs, ys, n, Math.max(2, trendLine.getMoveAverage()));
            return;
        }
        double start = minX - backward;
        double end = maxX + forward;
        // polynomial fits run on x scaled to [-1, 1], which keeps high degrees well conditioned
        boolean scaled = type == ChartEquationType.LINEAR || type == ChartEquationType.POLYNOMIAL;
        // Linear and polynomial fits centre x and divide it by half its range: minX 100 and maxX
        // 300 give cx 200 and sx 100, mapping the points onto [-1, 1]. sx is at least 1, so equal
        // x values cannot divide by zero; other types keep cx 0 and sx 1, meaning raw x.
        double cx = scaled ? (minX + maxX) / 2 : 0;
        double sx = scaled ? Math.max((maxX - minX) / 2, 1) : 1;
        double[] fx = new double[n];
        for (int i = 0; i < n; i++) {
            fx[i] = (xs[i] - cx) / sx;
        }
        switch (type) {
            case LINEAR:
                coefficients = TrendLineFitting.polynomial(fx, ys, n, 1);
                break;
            case LOG:
                coefficients = TrendLineFitting.logarithmic(xs, ys, n);
                // Keeps the first sample at a positive x, where the logarithmic and power curves
                // are defined.
                start = Math.max(start, 1e-6);
                break;
            case EXPONENTIAL:
                coefficients = TrendLineFitting.exponential(xs, ys, n);
                break;
            case POWER:
                coefficients = TrendLineFitting.power(xs, ys, n);
                start = Math.max(start, 1e-6);
                break;
            default:
                // Degree is the trend line's square clamped to 1..n-1, so three points allow at
                // most a quadratic.
                int degree = Math.max(1, Math.min(trendLine.getSquare(), n - 1));
                coefficients = TrendLineFitting.polynomial(fx, ys, n, degree);
                break;
        }
        if (coefficients.length == 0) {
            return;
        }
        boolean first = true;
        for (int i = 0; i <= CURVE_STEPS; i++) {
            double x = start + (end - start) * i / CURVE_STEPS;
            // Each sample is evaluated at the same scaled x the fit used but plotted at the
            // unscaled x. NaN or infinite values are skipped, and the first finite sample starts
            // the path.
            double y = TrendLineFitting.value(type, coefficients, (x - cx) / sx);
            if (Double.isNaN(y) || Double.isInfinite(y)) {
                continue;
            }
            if (first) {
                path.moveTo((float) x, (float) y);
                first = false;
            } else {
                path.lineTo((float) x, (float) y);
            }
        }
    }

    /**
     * Plots a simple moving average in array order: from index period-1 on, each point keeps its
     * own x and takes the mean of its y and the period-1 values before it. Period 3 over y = 2, 4,
     * 6, 8 gives 4, then 6. A period larger than n leaves the path empty, and coefficients holds
     * only the period.
     */
    private void buildMovingAverage(double[] xs, double[] ys, int n, int period) {
        boolean first = true;
        for (int i = period - 1; i < n; i++) {
            double sum = 0;
            for (int k = i - period + 1; k <= i; k++) {
                sum += ys[k];
            }
            float x = (float) xs[i];
            float y = (float) (sum / period);
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
        }
        coefficients = new double[]{period};
    }

    public GeneralPath getPath() {
        return path;
    }

    /**
     * Returns a copy, so callers cannot alter the fitted values; getPath, by contrast, hands out
     * the glyph's own path.
     */
    public double[] getCoefficients() {
        return coefficients.clone();
    }

    public String getTrendLineName() {
        return trendLineName;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    @Override
    public void draw(Graphics g, int resolution) {
        if (path.getCurrentPoint() != null) {
            lineStyleInfo.paint(g, path);
        }
    }

    @Override
    public Shape getShape() {
        return path;
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("trendLineName", trendLineName);
        if (lineStyleInfo != null) {
            jo.put("lineStyleInfo", lineStyleInfo.toJSONObject(repo));
        }
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TrendLineGlyph cloned = (TrendLineGlyph) super.clone();
        // Path and coefficients are copied so that the clone's curve and values are separate from
        // the original's.
        cloned.path = (GeneralPath) path.clone();
        cloned.coefficients = coefficients.clone();
        return cloned;
    }
}
