package com.fr.report.elementcase;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;

import com.fr.stable.ColumnRow;
import java.util.Iterator;

public interface ResultElementCase extends ElementCase {

    Object getRowMappingArray();

    Object getColumnMappingArray();

    Iterator floatIterator();

    ReportPageAttrProvider getReportPageAttr();

    CellElement getCellElement(int i, int i2);

    void setRowHeight(int i, Object object);

    void setColumnWidth(int i, Object object);
}
