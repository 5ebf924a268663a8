package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.ResultElementCase;

/**
 * An executed block of cells.
 */
public interface ResultECBlock extends ResultBlock, ResultElementCase {

    void setCellCase(CellCase cellCase);

    void setRowMappingArray(int[] rows);

    void setColumnMappingArray(int[] columns);

    void cacheCellElement(int column, int row, boolean permanent);
}
