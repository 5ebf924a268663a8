/*
 * Holds the gradient's colour stops and label format, passes them with the plot's value range to a
 * range legend glyph, and writes and reads them as XML. Colours and distances are parallel arrays
 * paired by index; where their lengths differ, only the first min(colors, distances) pairs are
 * used. readXML relies on the transient reading flag to replace the two default stops with the
 * first stop it reads and to append the rest.
 */
package com.fr.plugin.chart.range;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.LegendLabelFormat;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.range.glyph.GradualColorDist;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A legend of a colour gradient over the range of the plot's values: the colours of the gradient
 * and where each stands (0 to 1), and the format of its labels.
 */
public class GradualLegend implements XMLReadable, Cloneable {

    /**
     * These are sentinel bounds: the minimum starts at the largest double and the maximum at the
     * smallest, so any real value a provider folds in moves them.
     */
    private static final double DEFAULT_MIN = Double.MAX_VALUE;
    private static final double DEFAULT_MAX = -Double.MAX_VALUE;
    private static final double NICE_MIN = 0d;
    private static final double NICE_MAX = 100d;

    private Color[] colors = {new Color(0xBFE0F8), new Color(0x2B70C2)};
    private float[] distances = {0f, 1f};
    private LegendLabelFormat legendLabelFormat = new LegendLabelFormat();

    public void setColorsAndDist(Color[] colors, float[] distances) {
        this.colors = colors;
        this.distances = distances;
    }

    public Color[] getColors() {
        return colors;
    }

    public float[] getDistances() {
        return distances;
    }

    public LegendLabelFormat getLegendLabelFormat() {
        return legendLabelFormat;
    }

    /**
     * Gives the glyph the gradient, the range of the plot's values (0 to 100 without values) and
     * the label format.
     */
    public void initGradualLegendGlyph(VanChartRangeLegendGlyph glyph, PlotGlyph plotGlyph) {
        double min = NICE_MIN;
        double max = NICE_MAX;
        if (plotGlyph instanceof PlotGlyphWithRangeLegendProvider) {
            double[] values = ((PlotGlyphWithRangeLegendProvider) plotGlyph).getRangeMinAndMaxValue(DEFAULT_MIN, DEFAULT_MAX);
            // If both bounds are still at the sentinels, the provider saw no value and the 0 to
            // 100 range stays; if either moved, both are taken as returned.
            if (values[0] != DEFAULT_MIN || values[1] != DEFAULT_MAX) {
                min = values[0];
                max = values[1];
            }
        }
        glyph.setMin(min);
        glyph.setMax(max);
        ArrayList<GradualColorDist> stops = new ArrayList<GradualColorDist>();
        // For example, three colours with two distances give two stops.
        for (int i = 0; i < Math.min(colors.length, distances.length); i++) {
            stops.add(new GradualColorDist(distances[i], colors[i]));
        }
        glyph.setGradualColors(stops);
        glyph.setLegendLabelFormat(legendLabelFormat);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("GradualLegend");
        for (int i = 0; i < Math.min(colors.length, distances.length); i++) {
            writer.startTAG("ColorDist").attr("color", colors[i]).attr("dist", distances[i]).end();
        }
        legendLabelFormat.writeXML(writer);
        writer.end();
    }

    /**
     * The gradient has no formulas.
     */
    public void dealFormula(FormulaProcessor processor) {
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child tags are read; the enclosing tag itself is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ColorDist".equals(tagName)) {
            // The first ColorDist replaces the defaults with one-slot arrays filled at index 0.
            // Each later one grows both arrays by one and fills the new last slot, so two tags
            // yield two stops.
            int n = colors == null ? 0 : colors.length;
            if (reading) {
                colors = Arrays.copyOf(colors, n + 1);
                distances = Arrays.copyOf(distances, n + 1);
            } else {
                reading = true;
                n = 0;
                colors = new Color[1];
                distances = new float[1];
            }
            colors[n] = reader.getAttrAsColor("color", Color.WHITE);
            distances[n] = reader.getAttrAsFloat("dist", 0f);
        } else if ("LegendLabelFormat".equals(tagName)) {
            legendLabelFormat = (LegendLabelFormat) reader.readXMLObject(new LegendLabelFormat());
        }
    }

    /**
     * Whether the stops read so far replace the default ones.
     */
    private transient boolean reading;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GradualLegend && Arrays.equals(((GradualLegend) obj).colors, colors)
                && Arrays.equals(((GradualLegend) obj).distances, distances)
                && ComparatorUtils.equals(((GradualLegend) obj).legendLabelFormat, legendLabelFormat);
    }

    @Override
    public int hashCode() {
        // Only the distances are hashed, which stays consistent with equals because equal legends
        // have equal distance arrays.
        return Arrays.hashCode(distances);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone leaves the arrays and format shared, so each is copied. reading is cleared
        // so that a clone reading XML starts by replacing its stops.
        GradualLegend cloned = (GradualLegend) super.clone();
        cloned.colors = colors.clone();
        cloned.distances = distances.clone();
        cloned.legendLabelFormat = (LegendLabelFormat) legendLabelFormat.clone();
        cloned.reading = false;
        return cloned;
    }
}
