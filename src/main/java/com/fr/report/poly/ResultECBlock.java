/*
 * An element case result that also serves as a poly result block: its default cells are
 * DefaultPageCellElement instances and isCells answers true. XML reading and writing add the block
 * name to the element case's own handling. The row and column mapping arrays are stored and
 * returned as given.
 */
package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An executed block of cells of a poly sheet: its name, place and attributes copied from the
 * template block, and the mapping of its rows and columns back to the template.
 */
public class ResultECBlock extends AbstractElementCase implements ResultBlock, ResultElementCase {

    /**
     * Bounds and blockAttr have no setter here; being package-private, they are assigned by code
     * in this package.
     */
    String blockName;
    UnitRectangle bounds;
    PolyBlockAttr blockAttr;
    /**
     * Held by reference, not copied, so a caller that changes the array it passed in also changes
     * what the getter returns.
     */
    private int[] rowMappingArray;
    private int[] columnMappingArray;

    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public UnitRectangle getBounds() {
        return bounds;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public boolean isCells() {
        return true;
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    /**
     * The element case reads first; the name then comes from the block's own tag, and the current
     * name stays when the attribute is absent.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            blockName = reader.getAttrAsString("blockName", blockName);
        }
    }

    /**
     * The name attribute goes out before the element case's content, since a tag's attributes
     * precede its children. A null name writes nothing.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (blockName != null) {
            writer.attr("blockName", blockName);
        }
        super.writeXML(writer);
    }
}
