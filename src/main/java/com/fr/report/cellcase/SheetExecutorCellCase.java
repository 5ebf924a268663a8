/*
 * Extends CellCase with getBox, which gives a BoxCEProvider for a grid position; every other
 * member redeclares a CellCase method with an identical signature.
 */
package com.fr.report.cellcase;
import com.fr.calculate.cell.BoxCEProvider;
import java.util.Iterator;
import com.fr.report.cell.Cell;

public interface SheetExecutorCellCase extends CellCase {

    /**
     * Has the same signature as CellCase.get(int, int), so the parameter names here do not change
     * which argument an implementation reads first.
     */
    Cell get(int row, int col);

    void add(Cell cell, boolean clear);

    Cell removeCell(int row, int col);

    void clear();

    void insertRow(int rowToInsert);

    int removeRow(int rowToRemove);

    void insertColumn(int column);

    Iterator cellIterator();

    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    Iterator getColumn(int colNum);

    Iterator getRow(int rowNum);

    int[] getRows();

    int getIndexRow(int row);

    int[] getColumns();

    int getIndexColumn(int column);

    int getColumnCount();

    int getRowCount();

    void recalculate();

    void releaseCache();

    void toCache(int column, int row, boolean forceWrite);

    int removeColumn(int column);

    BoxCEProvider getBox(int row, int column);
}
