package com.fr.report.report;
import com.fr.data.TableDataSource;

import com.fr.stable.unit.FU;
import java.util.Iterator;

import com.fr.report.cell.ResultCellElement;

public interface PageECReport extends ResultECReport {

    Object getRowHeight(int i);

    int getRowCount();

    void addCellElement(ResultCellElement resultCellElement);

    void addCellElement(ResultCellElement resultCellElement, boolean b);

    Iterator getRow(int i);

    void addCellElement(PageCell pageCell);

    void setRowHeight(int i, FU fU);

    void setRowHeight(int i, long l);

    public static class PageCell {
    }

    TableDataSource getTableDataSource();
}
