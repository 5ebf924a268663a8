package com.fr.report.report;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;

/**
 * A report made of one element case (a grid of cells), template or result.
 */
public interface ECReport extends Report, ElementCase {

    /**
     * Whether a view filter hides the cell; a report without filters hides none.
     */
    default boolean isFiltered(CellElement ce) {
        return false;
    }
}
