package com.fr.report.core.cell.operator.array;
import java.util.ArrayList;
import java.util.List;

import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.CellBoxElement;

/**
 * Expands an array value of a box: each element becomes a result cell of its own, extended from
 * the element's index as a data column's cells are from their rows.
 */
public class ArrayBoxBuilder {

    /**
     * Returns one cell per index from 0 to length-1, in index order. A length of 0 gives an empty
     * list, and a negative length makes ArrayList throw.
     */
    public static List build(CellBoxElement box, IndexedAccessor accessor, int length, BaseElementFactory factory) {
        List cells = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            cells.add(factory.createBoxCEExtend(new int[]{i}, accessor.get(i), box));
        }
        return cells;
    }
}
