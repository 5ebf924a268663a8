/*
 * Range legend that switches between a gradual and a section style through legendType, and builds
 * a VanChartRangeLegendGlyph for a plot by handing it to the matching sub-legend. Both sub-legends
 * always exist and are cloned, compared and formula-processed together, whichever type is active.
 * In XML the common legend attributes come first, followed by an "Attr4VanChartScatter" block with
 * a "Type" child that holds the type's ordinal, and then only the active sub-legend. Reading
 * routes each child of that block back through the int setter and the sub-legend readers.
 */
package com.fr.plugin.chart.range;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.attr.VanChartLegend;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.type.LegendType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class VanChartRangeLegend extends VanChartLegend {
    private static final long serialVersionUID = -338653804642389848L;

    private LegendType legendType;

    private GradualLegend gradualLegend;

    private SectionLegend sectionLegend;

    public VanChartRangeLegend() {
        super();
        // A new legend starts as GRADUAL with default instances of both sub-legends.
        legendType = LegendType.GRADUAL;
        this.gradualLegend = new GradualLegend();
        this.sectionLegend = new SectionLegend();

    }

    public LegendType getLegendType() {
        return legendType;
    }

    public void setLegendType(LegendType legendTypeIndex) {
        this.legendType = legendTypeIndex;
    }

    /**
     * Maps 0 to ORDINARY, 1 to GRADUAL and 2 to SECTION. Any other value leaves the current type
     * unchanged, so 5 keeps GRADUAL on a new instance.
     */
    public void setLegendType(int legendTypeIndex) {
        switch (legendTypeIndex) {
            case 0:
                legendType = LegendType.ORDINARY;
                break;
            case 1:
                legendType = LegendType.GRADUAL;
                break;
            case 2:
                legendType = LegendType.SECTION;
                break;
            default:
                break;
        }
    }

    /**
     * This affects only the gradual sub-legend; the section legend's colors are not changed.
     */
    public void setColorsAndDist(Color[] colors, float[] distanceProportions) {
        gradualLegend.setColorsAndDist(colors, distanceProportions);
    }

    /**
     * 获取图例Glyph
     */
    public VanChartLegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        VanChartRangeLegendGlyph rangeLegendGlyph = new VanChartRangeLegendGlyph();
        setCommonLegendAttrs(rangeLegendGlyph);
        rangeLegendGlyph.setLegendType(this.getLegendType());
        // Any type other than GRADUAL, including ORDINARY, is built through the section legend.
        if (this.getLegendType() == LegendType.GRADUAL) {
            getGradualLegend().initGradualLegendGlyph(rangeLegendGlyph, plotGlyph);
        } else {
            getSectionLegend().initSectionLegendGlyph(rangeLegendGlyph, plotGlyph);
        }
        return rangeLegendGlyph;
    }

    public GradualLegend getGradualLegend() {
        return gradualLegend;
    }

    public void setGradualLegend(GradualLegend gradualLegend) {
        this.gradualLegend = gradualLegend;
    }

    public SectionLegend getSectionLegend() {
        return sectionLegend;
    }

    public void setSectionLegend(SectionLegend sectionLegend) {
        this.sectionLegend = sectionLegend;
    }

    protected void readAttrXML(XMLableReader reader) {
        super.readAttrXML(reader);
        if ("Attr4VanChartScatter".equals(reader.getTagName())) {
            // The anonymous reader sends each node inside "Attr4VanChartScatter" to
            // readerAttr4Scatter, which reads the type and the sub-legend.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    VanChartRangeLegend.this.readerAttr4Scatter(reader);

                }
            });
        }
    }

    private void readerAttr4Scatter(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Type".equals(tagName)) {
                // A "Type" tag without the attribute defaults to 1, which the int setter maps to
                // GRADUAL.
                setLegendType(reader.getAttrAsInt("rangeLegendType", 1));
            }

            // This check is separate from the Type check, so a Type tag falls through both
            // branches without being read as a sub-legend.
            if ("GradualLegend".equals(tagName)) {
                setGradualLegend((GradualLegend) reader.readXMLObject(new GradualLegend()));
            } else if ("SectionLegend".equals(tagName)) {
                setSectionLegend((SectionLegend) reader.readXMLObject(new SectionLegend()));
            }
        }
    }

    protected void writeAttrXML(XMLPrintWriter writer) {
        super.writeAttrXML(writer);

        writerAttr4Scatter(writer);
    }

    private void writerAttr4Scatter(XMLPrintWriter writer) {
        writer.startTAG("Attr4VanChartScatter");

        writer.startTAG("Type")
                .attr("rangeLegendType", this.getLegendType().ordinal())
                .end();

        writeRangeLegendXML(writer);


        writer.end();
    }

    private void writeRangeLegendXML(XMLPrintWriter writer) {
        // Only the active sub-legend is written, and ORDINARY writes neither. After a read, the
        // sub-legend that was not written keeps its constructor default.
        switch (this.getLegendType()) {
            case GRADUAL:
                this.getGradualLegend().writeXML(writer);
                break;
            case SECTION:
                this.getSectionLegend().writeXML(writer);
                break;
            default:
                break;
        }
    }

    public boolean equals(Object obj) {
        // Both sub-legends are compared even though only one of them is active, so two legends
        // that differ only in the inactive one are not equal.
        return obj instanceof VanChartRangeLegend &&
                super.equals(obj) &&
                ((VanChartRangeLegend)obj).getLegendType() == this.getLegendType() &&
                ComparatorUtils.equals(((VanChartRangeLegend)obj).getGradualLegend(), this.getGradualLegend()) &&
                ComparatorUtils.equals(((VanChartRangeLegend)obj).getSectionLegend(), this.getSectionLegend());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VanChartRangeLegend clone = (VanChartRangeLegend) super.clone();
        // Both sub-legends are replaced by their own clones so the copy shares neither with this
        // legend. The enum type is simply reassigned.
        clone.setGradualLegend((GradualLegend)this.getGradualLegend().clone());
        clone.setSectionLegend((SectionLegend)this.getSectionLegend().clone());
        clone.setLegendType(this.getLegendType());
        return clone;
    }

    public void dealFormula(FormulaProcessor formulaProcessor) {
        // Each sub-legend is processed whether or not it is the active one; the null checks cover
        // sub-legends set to null through the setters.
        if (this.gradualLegend != null) {
            this.gradualLegend.dealFormula(formulaProcessor);
        }
        if (this.sectionLegend != null) {
            this.sectionLegend.dealFormula(formulaProcessor);
        }
    }
}
