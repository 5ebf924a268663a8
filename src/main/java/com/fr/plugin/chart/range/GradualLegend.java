package com.fr.plugin.chart.range;

import com.fr.stable.xml.XMLableReader;
import com.fr.stable.xml.XMLReadable;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import java.awt.Color;

public class GradualLegend implements XMLReadable, Cloneable {

    public void setColorsAndDist(Color[] arg0, float[] arg1) {
        
    }

    public void initGradualLegendGlyph(VanChartRangeLegendGlyph arg0, PlotGlyph arg1) {
        
    }

    public void writeXML(XMLPrintWriter arg) {
        
    }

    public void dealFormula(FormulaProcessor arg) {
        
    }

    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
