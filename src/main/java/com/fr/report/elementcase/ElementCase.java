package com.fr.report.elementcase;
import com.fr.stable.unit.FU;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.script.Calculator;
import com.fr.stable.unit.UNIT;
import java.util.Iterator;

public interface ElementCase extends ElementGetter {

    int KEY = 1;

    int getColumnCount();

    int getRowCount();

    long getRowHeight(int i);

    Object getColumnWidth(int i);

    void shrinkToFitPaper(Calculator calculator);

    void prepare2ShrinkRealWidthOrHeight4Cell(ResultCellElement2 resultCellElement2, int i);

    Iterator floatIterator();

    Object getRowHeightList_DEC();

    Object getColumnWidthList_DEC();

    CellElement getCellElement(int i, int i2);

    void setRowHeight(int i, UNIT uNIT);

    void shrinkTOFitRowHeightForCellElement(CellElement cellElement);

    void shrinkTOFitColumnWidthForCellElement(CellElement cellElement);

    ReportPageAttrProvider getReportPageAttr();

    void setColumnWidth(int i, UNIT uNIT);

    void setBlockName(String string);

    Object getBlockName();
}
