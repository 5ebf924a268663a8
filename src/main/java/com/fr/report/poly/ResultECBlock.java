package com.fr.report.poly;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;

public interface ResultECBlock extends ResultBlock, ResultElementCase {

    Object blockName = null;

    Object bounds = null;

    Object blockAttr = null;

    String getBlockName();

    CellElement getCellElement(int i, int i2);

    void cacheCellElement(int i, int i2, boolean b);

    void setCellCase(ReportContext2.ReportData reportData);

    void recalculateCellCase();

    void setRowMappingArray(int[] ints);

    void setColumnMappingArray(int[] ints);
}
