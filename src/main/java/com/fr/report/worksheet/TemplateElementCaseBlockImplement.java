/*
 * Adapts the inherited element-case block to the template element-case and template-block
 * interfaces, so cells are added, read and removed as TemplateCellElement. Cell operations
 * delegate to the superclass, with null guards on adding and removing. Executor creation, bounds,
 * block attributes and property listeners throw UnsupportedOperationException, and both grid-line
 * queries return no lines.
 */
package com.fr.report.worksheet;

import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.ArrayUtils;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.UnitRectangle;

import java.util.Map;

/**
 * 模版报表块 实现实现类 参见{@link  TemplateElementCase}
 */
public class TemplateElementCaseBlockImplement extends ElementCaseBlockImplement implements TemplateElementCase, TemplateBlock {

    public TemplateElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
    }

    public void addCellElement(TemplateCellElement templateCellElement) {
        // A null element is ignored, so the call does nothing instead of reaching the superclass.
        if (templateCellElement == null) {
            return;

        }
        super.addCellElement(templateCellElement);
    }

    /**
     * Same null guard as the single-argument version; overwrite is passed to the superclass
     * unchanged.
     */
    public void addCellElement(TemplateCellElement cellElement, boolean overwrite) {
        if (cellElement == null) {
            return;
        }
        super.addCellElement(cellElement, overwrite);
    }

    public TemplateCellElement getTemplateCellElement(int col, int row) {
        // The superclass returns the general cell type, and the cast expects cells held here to be
        // TemplateCellElement instances.
        return (TemplateCellElement) super.getCellElement(col, row);
    }


    public boolean removeCellElement(TemplateCellElement cellElement) {
        // Removing null reports success (true) without touching the grid.
        if (cellElement == null) {
            return true;
        }
        return super.removeCellElement(cellElement);
    }


    /**
     * Removes the cell at the column and row and casts the removed cell the same way as the
     * getter.
     */
    public TemplateCellElement removeTemplateCellElement(int col, int row) {
        return (TemplateCellElement) super.removeCellElement(col, row);
    }


    /**
     * Each of the next five block operations throws, so callers must not ask this block for an
     * executor, bounds, attributes or listeners.
     */
    @Override
    public SheetExecutor createExecutor(TemplateReport report, Map parms, BlockSequenceExecutor context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBlockAttr(PolyBlockAttr blockAttr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBounds(UnitRectangle bounds, PolyWorkSheet sheet) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addPropertyListener(PropertyChangeListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void firePropertyChange() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getVerticalLine() {
        // Returns the shared empty array, so callers see no vertical lines; the horizontal query
        // does the same.
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

    @Override
    public int[] getHorizontalLine() {
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

}
