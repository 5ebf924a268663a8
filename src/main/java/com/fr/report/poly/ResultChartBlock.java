/*
 * Holds an executed chart block's name, bounds and painter. Size queries fall back to a zero FU
 * while no bounds are set. Only the name is read and written as XML; bounds and painter are not.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.ResultBlock;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An executed chart block of a poly sheet: its name, its place, and the painter of its chart.
 */
public abstract class ResultChartBlock implements ResultBlock {

    protected String blockName;
    protected UnitRectangle bounds;
    /**
     * There is no setter here; being protected, it is assigned by subclasses.
     */
    protected BaseChartPainter chartPainter;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    public boolean isCells() {
        return false;
    }

    public UnitRectangle getBounds() {
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * The width the chart is painted in; nothing without bounds.
     */
    public UNIT getEffectiveWidth() {
        return bounds == null ? FU.getInstance(0) : bounds.width;
    }

    /**
     * Like the width: a zero FU when there are no bounds, else the height of the bounds.
     */
    public UNIT getEffectiveHeight() {
        return bounds == null ? FU.getInstance(0) : bounds.height;
    }

    /**
     * Only the block's own tag is looked at, and a missing blockName attribute keeps the current
     * name.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            blockName = reader.getAttrAsString("blockName", blockName);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (blockName != null) {
            writer.attr("blockName", blockName);
        }
    }

    /**
     * A field-by-field copy, so the clone shares the bounds rectangle and the painter with this
     * block.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
