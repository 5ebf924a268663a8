/*
 * Block of cells that takes its new cells from the supplied creator and keeps its name as a
 * blockName attribute on the start tag.
 */
package com.fr.report.block;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A named block of cells; the cells it reads are made by its creator.
 */
public abstract class ElementCaseBlockImplement extends AbstractElementCase implements Block {

    private final CellElementCaseCreator creator;
    private String blockName;

    protected ElementCaseBlockImplement(CellElementCaseCreator creator) {
        this.creator = creator;
    }

    protected CellElement createDefaultCellElementCase() {
        return creator.createCellElement();
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return true;
    }

    /**
     * The name is read only from the start tag; when the attribute is missing, the current name
     * stays.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            blockName = reader.getAttrAsString("blockName", blockName);
        }
    }

    /**
     * Written before the base content so it lands on the start tag, where readXML looks for it; a
     * null name is left out.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (blockName != null) {
            writer.attr("blockName", blockName);
        }
        super.writeXML(writer);
    }
}
