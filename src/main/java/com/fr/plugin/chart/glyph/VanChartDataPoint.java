package com.fr.plugin.chart.glyph;

import com.fr.chart.chartglyph.TextGlyph;
import com.fr.base.chart.Glyph;
import com.fr.chart.chartglyph.DataPoint;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.chartglyph.MarkerGlyph;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.plugin.chart.base.AttrBorderWithAlpha;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrNode;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.scatter.attr.ScatterAttrLabel;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import java.awt.Color;
import java.awt.geom.Rectangle2D;

public class VanChartDataPoint extends DataPoint {

    public void setAttrMarker(VanChartAttrMarker arg) {
        
    }

    public void setColor(AttrBackground arg) {
        
    }

    public void setLabel(ScatterAttrLabel arg) {
        
    }

    public void setTooltip(ScatterAttrTooltip arg) {
        
    }

    public VanChartAttrMarker getAttrMarker() {
        return null;
    }

    public int getSeriesIndex() {
        return 0;
    }

    public void setDrawImpl(MarkerGlyph arg) {
        
    }

    public double getSizeValue() {
        return 0;
    }

    public AttrBackground getColor() {
        return null;
    }

    public AttrAlpha getAlpha() {
        return null;
    }

    public String getCategoryName() {
        return null;
    }

    public double getValue() {
        return 0;
    }

    public boolean isValueIsNull() {
        return false;
    }

    public boolean isSizeIsNull() {
        return false;
    }

    public VanChartAttrBubble getAttrBubble() {
        return null;
    }

    public String getSeriesName() {
        return null;
    }

    public int getCategoryIndex() {
        return 0;
    }

    public void setAttrNode(AttrNode arg) {
        
    }

    public void setBorder(AttrBorderWithAlpha arg) {
        
    }

    public Object getMapAreaNameValue() {
        return null;
    }

    public void clearDrawImp() {
        
    }

    public void clearLabelBounds() {
        
    }

    public Glyph getDrawImpl() {
        return null;
    }

    public TextGlyph getDataLabel() {
        return null;
    }

    public Object getMapValue() {
        return null;
    }

    public void setDrawImpl(ShapeGlyph arg) {
        
    }

    public Object getDoubleMapValue() {
        return null;
    }

    public Object getDefaultColor() {
        return null;
    }

    public AttrLabel getLabel() {
        return null;
    }

    public void setDefaultColor(Color arg) {
        
    }

    public void removeLabelBounds(Rectangle2D arg) {
        
    }

    public void setValueIsNull(boolean arg) {
        
    }

    public void addDrawImp(Object arg) {
        
    }

    public void setRangeLegendColor(Color arg) {
        
    }
}
