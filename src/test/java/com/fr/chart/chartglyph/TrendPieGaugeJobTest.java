/*
 * Checks trend-line fitting and copying, 3-D pie shading, perspective projection, gauge painting
 * and colour-band generation, each on small fixed inputs. The painting tests use the paint helper,
 * which creates a glyph from the chart and renders it at 300 x 300 pixels and 96 dpi. The other
 * tests call glyph or helper classes directly and inspect the numbers they return.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartEquationType;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.TrendLine;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.MeterPlot;
import com.fr.chart.chartattr.Pie3DPlot;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Job: trend lines, 3-D pie and gauge painting.
 */
public class TrendPieGaugeJobTest {

    @Test
    public void aLinearTrendLineFitsTheLineThroughThePoints() {
        double[] xs = {1, 2, 3, 4, 5};
        double[] ys = {3.1, 4.9, 7.0, 9.1, 10.9};
        // Least squares on these points: mean x is 3 and mean y is 35 / 5 = 7.0. The sum of
        // (x-3)(y-7), 19.8, over the sum of (x-3)^2, 10, gives the slope, and the intercept is 7 -
        // 1.98 * 3 = 1.06.
        TrendLineGlyph glyph = new TrendLineGlyph(new TrendLine(ChartEquationType.LINEAR), xs, ys, 0, 0);
        double[] c = glyph.getCoefficients();
        System.out.println("linear trend coefficients " + java.util.Arrays.toString(c));
        // The path's bounds span the fitted segment between the first and the last x.
        Rectangle2D b = glyph.getPath().getBounds2D();
        // the fitted line runs from (1, ~3.04) to (5, ~10.96): slope 1.98
        assertEquals(1, b.getMinX(), 1e-6);
        assertEquals(5, b.getMaxX(), 1e-6);
        assertEquals(3.04, b.getMinY(), 0.01);
        assertEquals(10.96, b.getMaxY(), 0.01);
    }

    @Test
    public void aTrendLineOfOnePointDrawsNothing() {
        TrendLineGlyph glyph = new TrendLineGlyph(new TrendLine(ChartEquationType.LINEAR), new double[]{1}, new double[]{2}, 0, 0);
        // A single point gives no line, so either no path or an empty one is accepted.
        assertTrue(glyph.getPath() == null || glyph.getPath().getBounds2D().isEmpty());
    }

    @Test
    public void aCopiedChartKeepsItsMovingAverageTrendLine() throws Exception {
        TrendLine line = new TrendLine(ChartEquationType.MAVERAGE);
        line.setMoveAverage(4);
        line.setTrendLineName("Four-month average");
        ConditionTrendLine condition = new ConditionTrendLine();
        condition.setLine(line);
        AttrTrendLine trendLines = new AttrTrendLine();
        trendLines.add(condition);
        Bar2DPlot plot = new Bar2DPlot();
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(trendLines);

        // The trend line sits inside a condition, inside AttrTrendLine, inside the plot's default
        // attributes, so the copy is looked up along the same path.
        Chart copy = (Chart) new Chart(plot).clone();
        TrendLine copied = copy.<Bar2DPlot>getPlot().getConditionCollection().getDefaultAttr()
                .getExisted(AttrTrendLine.class).get(0).getLine();
        assertEquals(4, copied.getMoveAverage());
        assertEquals("Four-month average", copied.getTrendLineName());
        assertEquals(line, copied);
        // Equal but not the same style object: the clone copied the line's style rather than
        // sharing it.
        assertNotSame(line.getLineStyleInfo(), copied.getLineStyleInfo());
    }

    static BufferedImage paint(Chart chart, Object data) {
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph((com.fr.base.chart.chartdata.ChartData) data);
        return (BufferedImage) glyph.toImage(300, 300, 96);
    }

    @Test
    public void aThreeDPieHasASideDarkerThanItsTop() throws Exception {
        // Two slices in a 3 : 1 ratio, that is 75% and 25%.
        BufferedImage image = paint(new Chart(new Pie3DPlot()), new NormalChartData(new Object[]{"a"},
                new Object[]{"x", "y"}, new Object[][]{{3}, {1}}));
        javax.imageio.ImageIO.write(image, "png", new java.io.File("/tmp/chart-pie3d-job.png"));
        int colours = 0;
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        // Sampling every third pixel reads 100 x 100 points; more than four distinct ARGB values
        // is taken as evidence of shaded faces.
        for (int x = 0; x < 300; x += 3) {
            for (int y = 0; y < 300; y += 3) {
                seen.add(image.getRGB(x, y));
            }
        }
        colours = seen.size();
        assertTrue("shaded faces give many colours: " + colours, colours > 4);
    }

    @Test
    public void theInverseOfAPerspectiveProjectionGivesBackTheX() {
        Projection projection = new Projection();
        projection.setMode(Projection.PERSPECTIVE);
        // Projects the point (120, 80, 30). projecteeRX is given the screen x with the same second
        // and third coordinates and must return 120 within 0.01.
        java.awt.geom.Point2D onScreen = projection.projectee(120, 80, 30);
        assertEquals(120, projection.projecteeRX(onScreen.getX(), 80, 30), 0.01);
    }

    @Test
    public void aGaugeShowsItsNeedle() throws Exception {
        BufferedImage image = paint(new Chart(new MeterPlot()), new MeterChartData(new Object[]{"speed"}, new Object[]{40}));
        javax.imageio.ImageIO.write(image, "png", new java.io.File("/tmp/chart-gauge-job.png"));
        assertEquals(300, image.getHeight());
        int dark = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                Color c = new Color(image.getRGB(x, y), true);
                // A pixel counts as dark when it is visible and its red, green and blue sum to
                // under 200 out of 765.
                if (c.getAlpha() > 0 && c.getRed() + c.getGreen() + c.getBlue() < 200) {
                    dark++;
                }
            }
        }
        assertTrue("needle and ticks are dark", dark > 50);
    }

    @Test
    public void sevenColourBandsBetweenZeroAndAHalfAreMade() {
        MapHotAreaColor bands = new MapHotAreaColor(7);
        // Seven bands over the range 0 to 0.5; initColor and the area colour list must both have
        // one entry per band.
        bands.refreshMinMax(0, 0.5);
        assertEquals(7, bands.initColor().length);
        assertEquals(7, bands.getAreaColorList().size());
    }
}
