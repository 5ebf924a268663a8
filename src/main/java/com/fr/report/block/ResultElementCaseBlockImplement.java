package com.fr.report.block;

import com.fr.report.cell.PageCellCaseCreator;
import com.fr.report.poly.ResultECBlock;

/**
 * An executed block of cells, with the mapping of its rows and columns back to the template.
 */
public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement implements ResultECBlock {

    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public ResultElementCaseBlockImplement() {
        super(PageCellCaseCreator.getInstance());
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
}
