package com.fr.report.cell;

import com.fr.general.FArray;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.stable.script.ValueConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns the cells a formula refers to into the values it works with: one cell gives its value,
 * several cells (or an array requested) give an array of their values.
 */
public class CellElementValueConverter implements ValueConverter {

    public static Object cv_of_ce_array(List<? extends ResultCellElement2> cells, boolean asArray) {
        // Null or empty gives an empty FArray when an array is asked for, otherwise null.
        if (cells == null || cells.isEmpty()) {
            return asArray ? new FArray() : null;
        }
        // One cell and no array asked gives the plain value, not an array of one.
        if (cells.size() == 1 && !asArray) {
            return cellValue(cells.get(0));
        }
        // E.g. three cells holding 1, 2 and 3 give the FArray [1, 2, 3].
        List<Object> values = new ArrayList<Object>(cells.size());
        for (ResultCellElement2 cell : cells) {
            values.add(cellValue(cell));
        }
        return new FArray(values);
    }

    private static Object cellValue(Object cell) {
        // Anything that is not a cell passes through unchanged, so a list may mix cells and
        // values.
        return cell instanceof CellElement ? ((CellElement) cell).getValue() : cell;
    }

    /**
     * A result cell (or a collection of them) becomes its value(s); anything else stays as it is.
     */
    public Object result2Value(Object result) {
        if (result instanceof CellElement) {
            return ((CellElement) result).getValue();
        }
        // An empty collection gives an empty FArray, never null.
        if (result instanceof Collection) {
            List<Object> values = new ArrayList<Object>();
            for (Object o : (Collection) result) {
                values.add(cellValue(o));
            }
            return new FArray(values);
        }
        return result;
    }
}
