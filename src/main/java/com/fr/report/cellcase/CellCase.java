package com.fr.report.cellcase;

import com.fr.report.cell.Cell;

import java.util.Iterator;

/**
 * The grid that holds the cells of an element case: a merged cell sits in every slot it covers,
 * and the iterators give each cell once.
 */
public interface CellCase extends Cloneable {

    void add(Cell cell, boolean inExpand);

    /**
     * Column first, then row. SheetExecutorCellCase names the same two parameters the other way
     * round.
     */
    Cell get(int column, int row);

    Cell removeCell(int column, int row);

    void clear();

    void insertColumn(int column);

    void insertRow(int row);

    int removeColumn(int column);

    int removeRow(int row);

    int getColumnCount();

    int getRowCount();

    Iterator cellIterator();

    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    Iterator getColumn(int column);

    Iterator getRow(int row);

    int[] getColumns();

    int getIndexColumn(int column);

    int[] getRows();

    int getIndexRow(int row);

    void recalculate();

    void toCache(int threshold, int preserveCount, boolean compressFirst);

    void releaseCache();

    /**
     * Redeclared public, so code holding a CellCase can clone it without casting to the
     * implementation.
     */
    Object clone() throws CloneNotSupportedException;
}
