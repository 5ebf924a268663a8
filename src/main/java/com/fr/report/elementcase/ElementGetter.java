package com.fr.report.elementcase;

import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * Read access to a grid of cells: the cells, row and column counts and sizes, float elements
 * and the page attributes.
 */
public interface ElementGetter {

    /**
     * Raw iterators; callers cast the elements, as WriteResultBookWrapper does to CellElement.
     */
    Iterator cellIterator();

    Iterator getRow(int row);

    Iterator floatIterator();

    int getColumnCount();

    int getRowCount();

    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    ReportPageAttrProvider getReportPageAttr();
}
