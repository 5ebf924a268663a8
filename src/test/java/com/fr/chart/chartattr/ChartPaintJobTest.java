/*
 * Builds charts of many plot kinds from in-memory data, lays them out and paints them, then checks
 * pixels and glyph geometry. paint and barChartWithAxisTitles follow the same order: new
 * Chart(plot), then createGlyph(data), then toImage. toImage also lays the glyph out, so bounds,
 * shapes and axis ranges are read only after it runs. inked turns an image into a count of painted
 * pixels, and a threshold of 500 separates a chart with content from a bare frame. The map test
 * writes SVG files into a temporary workspace and registers them before plotting.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.workspace.WorkContext;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: build a chart from data and paint it to a PNG (new Chart(plot), createGlyph, toImage).
 */
public class ChartPaintJobTest {

    /**
     * South has an empty string for Q3, so every plot that uses this data also meets a missing
     * value.
     */
    private static final NormalChartData SALES = new NormalChartData(
            new Object[]{"Q1", "Q2", "Q3", "Q4"}, new Object[]{"North", "South"},
            new Object[][]{{12, 30, 21, 40}, {8, 14, "", 22}});

    /**
     * Three series over five months. January's values 20, 60 and 5 sum to 85, and March's 90, 30
     * and 15 sum to 135; the pie and 3-D area tests rely on these sums.
     */
    private static final NormalChartData FRUIT = new NormalChartData(new Object[]{"Jan", "Feb", "Mar", "Apr", "May"},
            new Object[]{"Apples", "Pears", "Plums"},
            new Object[][]{{20, 35, 90, 50, 10}, {60, 40, 30, 20, 70}, {5, 10, 15, 5, 8}});

    static BufferedImage paint(Plot plot, ChartData data, String name) throws Exception {
        Chart chart = new Chart(plot);
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph(data);
        // 400 x 300 pixels at 96 dpi, the size that every inked threshold in these tests assumes.
        BufferedImage image = (BufferedImage) glyph.toImage(400, 300, 96);
        // Each image is also saved as a PNG named after its case, so it can be inspected by eye.
        ImageIO.write(image, "png", new File("/tmp/chart-" + name + ".png"));
        return image;
    }

    /** counts the pixels that are neither transparent nor white */
    static int inked(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int argb = image.getRGB(x, y);
                // argb >>> 24 is the alpha byte, so fully transparent pixels are skipped; the low
                // 24 bits equal 0xFFFFFF only for pure white. Of the 120000 pixels in a 400 x 300
                // image, more than 500 counted is taken as real content.
                if ((argb >>> 24) != 0 && (argb & 0xFFFFFF) != 0xFFFFFF) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void paintsEveryPlotKindOfTheTree() throws Exception {
        // Each row holds a name, a plot and its data. The funnel, meter, stock and bubble rows
        // need data shaped for their plot kind rather than the shared SALES table.
        Object[][] plots = {
                {"area", new AreaPlot(), SALES},
                {"line", new LinePlot(), SALES},
                {"bar", new Bar2DPlot(), SALES},
                {"funnel", new FunnelPlot(), new NormalChartData(new Object[]{"Users"},
                        new Object[]{"Visit", "Cart", "Buy"}, new Object[][]{{100}, {40}, {12}})},
                {"pie", new PiePlot(), SALES},
                {"pie3d", new Pie3DPlot(), SALES},
                {"meter", new MeterPlot(), new MeterChartData(new Object[]{"Speed"}, new Object[]{72})},
                {"stock", new StockPlot(), new StockChartData(new Object[]{"Mon", "Tue", "Wed"},
                        new Object[]{10, 12, 11}, new Object[]{13, 14, 15}, new Object[]{9, 11, 10},
                        new Object[]{12, 11, 14}, new Object[]{500, 800, 650})},
                {"bubble", new BubblePlot(), new BubbleChartData(new Object[]{"A", "B"},
                        new Object[][]{{1, 2}, {3, 4}}, new Object[][]{{5, 6}, {7, 2}}, new Object[][]{{10, 20}, {30, 5}})},
        };
        for (Object[] p : plots) {
            BufferedImage image = paint((Plot) p[1], (ChartData) p[2], (String) p[0]);
            assertEquals(400, image.getWidth());
            // The name is in the message, so a failure says which plot painted too little.
            assertTrue(p[0] + " paints something", inked(image) > 500);
        }
    }

    @Test
    public void aPieOfSeveralSeriesAndMonthsShowsTheFirstMonthsShares() throws Exception {
        ChartGlyph glyph = (ChartGlyph) new Chart(new PiePlot()).createGlyph(FRUIT);
        glyph.toImage(400, 300, 96);
        PlotGlyph pie = glyph.getPlotGlyph();
        // Only January's column is shown: Apples, at 20 of 85, should span 360 * 20 / 85, about
        // 84.7 degrees.
        double[] jan = {20, 60, 5};
        assertEquals(3, pie.getSeriesSize());
        for (int i = 0; i < 3; i++) {
            Arc2D slice = (Arc2D) pie.getSeries(i).getDataPoint(0).getShape();
            // abs is taken because the sign of an Arc2D extent depends on the direction in which
            // the arc is drawn.
            assertEquals(360 * jan[i] / 85, Math.abs(slice.getAngleExtent()), 0.01);
        }
    }

    @Test
    public void aThreeDAreaStacksItsSeriesOnAnAxisThatHoldsTheirSums() throws Exception {
        // not stacked, yet the glyph stacks: March's 90 + 30 + 15 must fit on the axis
        ChartGlyph glyph = (ChartGlyph) new Chart(new Area3DPlot()).createGlyph(FRUIT);
        BufferedImage image = (BufferedImage) glyph.toImage(400, 300, 96);
        ImageIO.write(image, "png", new File("/tmp/chart-area3d.png"));
        assertTrue(inked(image) > 500);
        // The y axis maximum must reach at least March's stacked 135, not just the largest single
        // value, 90.
        assertTrue(((CategoryPlotGlyph) glyph.getPlotGlyph()).getyAxisGlyph().getMaxValue() >= 135);
    }

    @Test
    public void aPieWhoseLabelEndsWithTheCategoryKeepsTheValue() throws Exception {
        PiePlot plot = new PiePlot();
        // The label pattern puts the category after the value.
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrContents("${VALUE} ${CATEGORY}"));
        ChartGlyph glyph = (ChartGlyph) new Chart(plot).createGlyph(FRUIT);
        assertTrue(inked((BufferedImage) glyph.toImage(400, 300, 96)) > 500);
        // Pears in January is 60, so the label for series 1, point 0 must read exactly "60" once
        // trimmed.
        assertEquals("60", glyph.getPlotGlyph().getSeries(1).getDataPoint(0).getDataLabel().getText().trim());
    }

    @Test
    public void aChartWithoutDataStillPaintsItsFrame() throws Exception {
        // the harmless mistake: no data at all
        BufferedImage image = paint(new Bar2DPlot(), null, "bar-nodata");
        assertEquals(300, image.getHeight());
        assertTrue("nothing but the frame", inked(image) < 500);
    }

    @Test
    public void aCurvedAreaWhoseLastQuarterIsEmptyStillPaints() throws Exception {
        AreaPlot plot = new AreaPlot();
        plot.setCurve(true);
        // Q4 is an empty string, so the curve ends on a missing point.
        BufferedImage image = paint(plot, new NormalChartData(new Object[]{"Q1", "Q2", "Q3", "Q4"},
                new Object[]{"North"}, new Object[][]{{12, 30, 21, ""}}), "area-curve");
        assertTrue(inked(image) > 500);
    }

    /** a bar chart of SALES with the axis titles Quarter and Sales, laid out at 400 x 300 */
    private static ChartGlyph barChartWithAxisTitles() {
        Bar2DPlot plot = new Bar2DPlot();
        plot.getxAxis().setTitle(new Title("Quarter"));
        plot.getyAxis().setTitle(new Title("Sales"));
        ChartGlyph glyph = (ChartGlyph) new Chart(plot).createGlyph(SALES);
        // toImage is called here only for its layout; callers then draw the laid-out glyph or its
        // parts themselves.
        glyph.toImage(400, 300, 96);
        return glyph;
    }

    @Test
    public void aChartWithAxisTitlesPaintsAlikeWhereTheGraphicsHasAClip() throws Exception {
        ChartGlyph glyph = barChartWithAxisTitles();
        BufferedImage[] images = new BufferedImage[2];
        // i == 0 draws with no clip and i == 1 with a clip; equal ink counts mean that the clip
        // changes nothing.
        for (int i = 0; i < 2; i++) {
            images[i] = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = images[i].createGraphics();
            if (i == 1) {
                // a clip around the whole chart, as a report cell sets it
                g.setClip(0, 0, 400, 300);
            }
            glyph.draw(g, 96);
            g.dispose();
        }
        assertEquals(inked(images[0]), inked(images[1]));
    }

    @Test
    public void axisTitlesAreLaidOutWithRoomForTheirWholeText() throws Exception {
        ChartGlyph glyph = barChartWithAxisTitles();
        CategoryPlotGlyph bars = (CategoryPlotGlyph) glyph.getPlotGlyph();
        for (AxisGlyph axis : new AxisGlyph[]{bars.getxAxisGlyph(), bars.getyAxisGlyph()}) {
            TitleGlyph title = axis.getTitleGlyph();
            // laidOut is the size that layout chose for this title.
            Rectangle2D laidOut = title.getBounds();
            int[] inked = new int[2];
            for (int i = 0; i < 2; i++) {
                // drawn in the bounds it was given, then in bounds with ample room
                title.setBounds(new Rectangle2D.Double(0, 0, laidOut.getWidth() + 100 * i, laidOut.getHeight() + 100 * i));
                BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                title.draw(g, 96);
                g.dispose();
                inked[i] = inked(image);
            }
            // Pass 1 widens and heightens the bounds by 100 pixels each. Equal counts mean that
            // the laid-out size already fit the whole text, and the title text in the message
            // names the failing axis.
            assertEquals(title.getText(), inked[1], inked[0]);
        }
    }

    @Test
    public void aLogAxisWithANegativeMinimumSpreadsTheDataOverTheAxis() throws Exception {
        Bar2DPlot plot = new Bar2DPlot();
        NumberAxis axis = (NumberAxis) plot.getyAxis();
        axis.setLog(true);
        axis.setCustomMinValue(true);
        // A custom minimum of -10 on a log scale, where the logarithm of values at or below zero
        // is undefined.
        axis.setMinValue(com.fr.base.BaseFormula.createFormulaBuilder().build("-10"));
        ChartGlyph glyph = (ChartGlyph) new Chart(plot).createGlyph(new NormalChartData(new Object[]{"A", "B", "C"},
                new Object[]{"Sales"}, new Object[][]{{5, 50, 500}}));
        glyph.toImage(400, 300, 96);
        CategoryPlotGlyph bars = (CategoryPlotGlyph) glyph.getPlotGlyph();
        // the two decades from 5 to 500 take most of the axis, not a sliver at its foot
        double span = bars.getyAxisGlyph().getPoint2D(5).getY() - bars.getyAxisGlyph().getPoint2D(500).getY();
        assertTrue("5 to 500 spans " + span, span > bars.getBounds().getHeight() / 2);
    }

    /** writes an SVG map of one square area per name, whose areas lead to the maps layersTo names */
    private static void svgMap(File root, String name, String layersTo, String... areas) throws Exception {
        File svg = new File(root, "assets/chartmapsvg/" + name + ".svg");
        svg.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\" mapName=\""
                + name + "\" layersTo=\"" + layersTo + "\">");
        for (int i = 0; i < areas.length; i++) {
            // Area i is a 100 x 100 square starting at x = i * 100, for example North at 0 and
            // South at 100 within the 200-wide drawing.
            text.append("<path name=\"").append(areas[i]).append("\" d=\"M").append(i * 100).append(" 0 h100 v100 h-100 Z\"/>");
        }
        Files.write(svg.toPath(), text.append("</svg>").toString().getBytes(StandardCharsets.UTF_8));
        // The map attributes are registered under the map's name, which is the name the plot and
        // the layersTo lists refer to.
        MapSvgXMLHelper.getInstance().pushMapAttr(name, new MapSvgAttr(svg.getPath()));
    }

    @Test
    public void aMapShowingTwoProvincesShowsTheirCountryAtEveryPaint() throws Exception {
        File root = Files.createTempDirectory("charts-maps").toFile();
        // The workspace is switched to the temporary directory, under which the SVG files are
        // written.
        WorkContext.switchTo(root.getPath());
        // World has one area, Land; its layersTo list links Land, North and South to LandMap,
        // NorthMap and SouthMap.
        svgMap(root, "World", "Land,LandMap,North,NorthMap,South,SouthMap", "Land");
        svgMap(root, "LandMap", "", "North", "South");
        svgMap(root, "NorthMap", "", "n1");
        svgMap(root, "SouthMap", "", "s1");
        MapChartData data = new MapChartData();
        data.setHasLayerTo(true);
        // Data sits only in the lowest maps: 10 in n1 and 90 in s1.
        data.addMapData("n1", new MapAreaValue(new MapTitleValue("Sales", 10)));
        data.addMapData("s1", new MapAreaValue(new MapTitleValue("Sales", 90)));
        MapPlot plot = new MapPlot();
        plot.setMapName("World");
        plot.setCurrentShowName(new String[]{"NorthMap", "SouthMap"});
        Chart chart = new Chart(plot);
        // Painting twice from the same chart checks that the first paint leaves nothing behind
        // that changes the second.
        for (int paint = 0; paint < 2; paint++) {
            ChartGlyph glyph = (ChartGlyph) chart.createGlyph(data);
            glyph.toImage(400, 300, 96);
            // With NorthMap and SouthMap requested, the glyph shows LandMap, the map that contains
            // both of them.
            assertEquals("LandMap", ((MapPlotGlyph) glyph.getPlotGlyph()).getMapName());
        }
        // Painting must not rewrite the plot's own list of shown names.
        assertEquals("NorthMap", plot.getCurrentShowName()[0]);
    }

    @Test
    public void aFunnelOfTwoMonthsShapesTheSecondMonthToo() throws Exception {
        ChartGlyph glyph = (ChartGlyph) new Chart(new FunnelPlot()).createGlyph(new NormalChartData(new Object[]{"Jan", "Feb"},
                new Object[]{"Visit", "Cart", "Buy"}, new Object[][]{{100, 50}, {40, 30}, {12, 10}}));
        glyph.toImage(400, 300, 96);
        // Series 1 is Cart and point 1 is February, with value 30; its shape must have a nonzero
        // height.
        ShapeGlyph feb = (ShapeGlyph) glyph.getPlotGlyph().getSeries(1).getDataPoint(1).getDrawImpl();
        assertTrue(feb.getShape().getBounds2D().getHeight() > 0);
    }
}
