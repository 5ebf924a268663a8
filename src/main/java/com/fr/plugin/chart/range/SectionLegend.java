/*
 * Holds the color sections and label format for a section (banded) range legend, and copies them
 * onto a VanChartRangeLegendGlyph when the legend glyph is built. When the color settings use type
 * 0 and the plot can report a data range, the section bounds are recomputed from the plot's data
 * before the glyph is filled in; other use types keep their stored sections. The class also
 * deep-copies both settings on clone, writes them inside a "SectionLegend" tag, compares them in
 * equals and passes formula processing to the color settings only.
 */
package com.fr.plugin.chart.range;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.LegendLabelFormat;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class SectionLegend implements XMLReadable, Cloneable, Serializable {
    public static final String DEFAULT_LABEL_FUNCTION = "function(){ return this.from + '-' + this.to }";

    /**
     * Sentinel start values for getRangeMinAndMaxValue. If both come back unchanged, the plot
     * reported no data range.
     */
    private static final double DEFAULTMIN = Double.MAX_VALUE;
    private static final double DEFAULTMAX = -Double.MAX_VALUE;
    // 取不到数据范围时使用的默认范围 从0到100
    private static final double NICEMIN = 0d;
    private static final double NICEMAX = 100d;

    private MapHotAreaColor mapHotAreaColor;
    private LegendLabelFormat legendLabelFormat;

    public SectionLegend() {
        mapHotAreaColor = new MapHotAreaColor();
        legendLabelFormat = new LegendLabelFormat(DEFAULT_LABEL_FUNCTION);
    }

    public MapHotAreaColor getMapHotAreaColor() {
        return mapHotAreaColor;
    }

    public void setMapHotAreaColor(MapHotAreaColor mapHotAreaColor) {
        this.mapHotAreaColor = mapHotAreaColor;
    }

    public LegendLabelFormat getLegendLabelFormat() {
        return legendLabelFormat;
    }

    public void setLegendLabelFormat(LegendLabelFormat legendLabelFormat) {
        this.legendLabelFormat = legendLabelFormat;
    }

    /**
     * Only use type 0 has its bounds refreshed from the plot. Every use type then has its colors,
     * label format, custom flag, main color and section count copied to the glyph.
     */
    public void initSectionLegendGlyph(VanChartRangeLegendGlyph gradualLegendGlyph, PlotGlyph plotGlyph) {
        // 自定义不用刷新
        if(mapHotAreaColor.getUseType() == 0
                && plotGlyph instanceof PlotGlyphWithRangeLegendProvider) {
            double[] values = ((PlotGlyphWithRangeLegendProvider) plotGlyph).getRangeMinAndMaxValue(DEFAULTMIN, DEFAULTMAX);
            double min = values[0];
            double max = values[1];
            // The fallback applies only when both values are still sentinels. For example,
            // [Double.MAX_VALUE, -Double.MAX_VALUE] becomes 0 to 100, while a result where only
            // one bound changed is used as it stands.
            if (min == DEFAULTMIN && max == DEFAULTMAX) {
                min = NICEMIN;
                max = NICEMAX;
            }
            mapHotAreaColor.refreshMinMax(min,max);
            // Colors are re-initialized only after the new range is set, so they follow the
            // refreshed bounds.
            this.getMapHotAreaColor().initColor();
        }

        gradualLegendGlyph.setSectionColors(mapHotAreaColor.getAreaColorList());
        gradualLegendGlyph.setLegendLabelFormat(this.getLegendLabelFormat());
        // The glyph treats the sections as custom only for use type 1. Type 0 and any other value
        // count as not custom.
        gradualLegendGlyph.setCustomSection(this.getMapHotAreaColor().getUseType() == 1);
        gradualLegendGlyph.setMainColor(mapHotAreaColor.getMainColor());
        gradualLegendGlyph.setNumber(mapHotAreaColor.getAreaNumber());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so both nested objects are replaced by their own
        // clones and the copy shares neither instance with this legend.
        SectionLegend sectionLegend = (SectionLegend) super.clone();
        sectionLegend.setMapHotAreaColor((MapHotAreaColor)this.getMapHotAreaColor().clone());
        sectionLegend.setLegendLabelFormat((LegendLabelFormat) this.getLegendLabelFormat().clone());
        return sectionLegend;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SectionLegend");
        this.getMapHotAreaColor().writeXML(writer);
        this.getLegendLabelFormat().writeXML(writer);
        writer.end();
    }

    /**
     * Called for each node. Only child nodes whose tag is "MapHotAreaColor" or "LegendLabelFormat"
     * replace a field; other tags are ignored, and a missing child leaves the default set by the
     * constructor.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
                this.setMapHotAreaColor((MapHotAreaColor)reader.readXMLObject(new MapHotAreaColor()));
            } else if ("LegendLabelFormat".equals(tagName)) {
                this.setLegendLabelFormat((LegendLabelFormat)reader.readXMLObject(
                        new LegendLabelFormat()));
            }
        }
    }

    /**
     * Two legends are equal when both their color settings and their label formats compare equal
     * through ComparatorUtils.
     */
    public boolean equals(Object obj) {
        return obj instanceof SectionLegend
                && ComparatorUtils.equals(((SectionLegend)obj).getMapHotAreaColor(), this.getMapHotAreaColor())
                && ComparatorUtils.equals(((SectionLegend)obj).getLegendLabelFormat(), this.getLegendLabelFormat());
    }

    public void dealFormula(FormulaProcessor formulaProcessor) {
        // Only the color settings take part in formula processing; the label format is not passed
        // to the processor.
        if (this.mapHotAreaColor != null) {
            this.mapHotAreaColor.dealFormula(formulaProcessor);
        }
    }
}
