/*
 * Least squares curve fitting for trend lines. polynomial builds and solves the normal equations.
 * The logarithmic, exponential and power fits take logs of x, y or both and reuse the degree-one
 * polynomial fit on the transformed points. value evaluates the resulting coefficients for an
 * equation type, and an empty array from any fit means no usable fit.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartEquationType;

/**
 * Least squares fits for trend lines.
 */
final class TrendLineFitting {

    private TrendLineFitting() {
    }

    /**
     * @return a0..an of the least squares polynomial of the given degree, empty when singular
     */
    static double[] polynomial(double[] xs, double[] ys, int n, int degree) {
        // Normal equations as an m x (m+1) augmented matrix: cell (r, c) sums x^(r+c) and the last
        // column sums x^r times y. For points (0,1) and (1,3) at degree 1 this is
        // [[2,1|4],[1,1|3]], which solves to {1, 2}, so y = 1 + 2x.
        int m = degree + 1;
        double[][] a = new double[m][m + 1];
        for (int i = 0; i < n; i++) {
            double[] powers = new double[2 * m];
            powers[0] = 1;
            for (int k = 1; k < 2 * m; k++) {
                powers[k] = powers[k - 1] * xs[i];
            }
            for (int r = 0; r < m; r++) {
                for (int c = 0; c < m; c++) {
                    a[r][c] += powers[r + c];
                }
                a[r][m] += powers[r] * ys[i];
            }
        }
        return solve(a, m);
    }

    /** y = a + b ln x over the points with x > 0 */
    static double[] logarithmic(double[] xs, double[] ys, int n) {
        double[] lx = new double[n];
        double[] yy = new double[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (xs[i] > 0) {
                lx[k] = Math.log(xs[i]);
                yy[k++] = ys[i];
            }
        }
        // Points with x <= 0 are dropped because ln x has no real value there; with fewer than two
        // left no fit is attempted and the result is empty.
        return k < 2 ? new double[0] : polynomial(lx, yy, k, 1);
    }

    /** y = a e^(b x) over the points with y > 0; returns {ln a, b} */
    static double[] exponential(double[] xs, double[] ys, int n) {
        double[] xx = new double[n];
        double[] ly = new double[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (ys[i] > 0) {
                xx[k] = xs[i];
                ly[k++] = Math.log(ys[i]);
            }
        }
        return k < 2 ? new double[0] : polynomial(xx, ly, k, 1);
    }

    /** y = a x^b over the points with x, y > 0; returns {ln a, b} */
    static double[] power(double[] xs, double[] ys, int n) {
        double[] lx = new double[n];
        double[] ly = new double[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (xs[i] > 0 && ys[i] > 0) {
                lx[k] = Math.log(xs[i]);
                ly[k++] = Math.log(ys[i]);
            }
        }
        return k < 2 ? new double[0] : polynomial(lx, ly, k, 1);
    }

    /**
     * LOG reads c as {a, b}, and EXPONENTIAL and POWER read it as {ln a, b}, matching the fits
     * above. Any other type is a polynomial evaluated by Horner's rule with c[i] the coefficient
     * of x^i, so c = {1, 2} at x = 3 gives 2, then 2*3 + 1 = 7.
     */
    static double value(ChartEquationType type, double[] c, double x) {
        switch (type) {
            case LOG:
                return c[0] + c[1] * Math.log(x);
            case EXPONENTIAL:
                return Math.exp(c[0] + c[1] * x);
            case POWER:
                return Math.exp(c[0]) * Math.pow(x, c[1]);
            default:
                double y = 0;
                for (int i = c.length - 1; i >= 0; i--) {
                    y = y * x + c[i];
                }
                return y;
        }
    }

    /**
     * Gauss-Jordan elimination with partial pivoting, done in place on the caller's matrix. A best
     * pivot below 1e-12 in magnitude means the points cannot determine the coefficients, for
     * example every x equal at degree 1, and an empty array is returned.
     */
    private static double[] solve(double[][] a, int m) {
        for (int col = 0; col < m; col++) {
            int pivot = col;
            for (int r = col + 1; r < m; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            if (Math.abs(a[pivot][col]) < 1e-12) {
                return new double[0];
            }
            double[] tmp = a[col];
            a[col] = a[pivot];
            a[pivot] = tmp;
            for (int r = 0; r < m; r++) {
                if (r != col) {
                    double f = a[r][col] / a[col][col];
                    for (int c = col; c <= m; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        double[] result = new double[m];
        for (int i = 0; i < m; i++) {
            // Elimination leaves every off-diagonal entry zero, so each unknown is its right-hand
            // side divided by its own pivot.
            result[i] = a[i][m] / a[i][i];
        }
        return result;
    }
}
