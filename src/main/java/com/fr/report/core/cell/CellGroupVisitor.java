package com.fr.report.core.cell;

import com.fr.report.core.cell.layer.LayerSheetExecutor;

import java.util.List;

/**
 * Visits the groups of cells of a layered sheet, one group of cells whose rows overlap at a time.
 * The visit goes by two names; a visitor overrides one of them.
 */
public interface CellGroupVisitor {

    /**
     * @param first   the first cell of the group
     * @param cells   the cells of the group
     * @param lastRow the last row the group covers
     * @return whether the group was expanded
     */
    default boolean visitGroup(LayerSheetExecutor.LayerCell first, List cells, int lastRow) {
        // The two defaults call each other. An implementation must override one, or a call
        // recurses until StackOverflowError.
        return visit(first, cells, lastRow);
    }

    /**
     * The same visit under the name the executor calls it by.
     */
    default boolean visit(LayerSheetExecutor.LayerCell first, List cells, int lastRow) {
        return visitGroup(first, cells, lastRow);
    }
}
