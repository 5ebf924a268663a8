/*
 * Checks that the row and column iterators of a cell case remove, through Iterator.remove, the
 * cell they last returned and only that cell.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.DefaultTemplateCellElement;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DefaultCellCaseTest {

    @Test
    public void rowAndColumnIteratorsRemoveTheCellJustReturned() {
        DefaultCellCase cells = new DefaultCellCase();
        // Cells at (0,0), (1,0) and (1,1) in column, row order, so row 0 and column 1 each hold
        // two cells.
        cells.add(new DefaultTemplateCellElement(0, 0, "a"), false);
        cells.add(new DefaultTemplateCellElement(1, 0, "b"), false);
        cells.add(new DefaultTemplateCellElement(1, 1, "c"), false);

        // The first cell of row 0 is the one at column 0. Removing it must leave the cell at
        // column 1 of that row.
        Iterator row = cells.getRow(0);
        row.next();
        row.remove();
        assertNull(cells.get(0, 0));
        assertNotNull(cells.get(1, 0));

        // The first cell of column 1 is the one at row 0. Removing it must leave the cell at row
        // 1.
        Iterator column = cells.getColumn(1);
        column.next();
        column.remove();
        assertNull(cells.get(1, 0));
        assertNotNull(cells.get(1, 1));
    }
}
