package com.fr.report.core.cell;

import java.util.List;
import java.util.Map;

/**
 * What a box turns into when the box above it in the expansion tree (its left or up parent)
 * expands into n result cells: the n things that stand for it, one per result cell of that parent.
 * refresh then hangs each of them on the right parent.
 */
public abstract class BoxRelation implements BoxSonsValue {

    /**
     * Entry k stands for the box under result cell k of the parent. The list is kept as given, not
     * copied.
     */
    protected final List<? extends CellBehavior> copies;

    protected BoxRelation(List<? extends CellBehavior> copies) {
        this.copies = copies;
    }

    /**
     * What stands for the box under the parent's result cell at the index.
     */
    CellBehavior get(int index) {
        // The index runs from 0 to the number of copies minus 1.
        return copies.get(index);
    }

    /**
     * Links the copies of the box to the copies of its parents and sons.
     *
     * @param box       the box as it was before the expansion
     * @param count     the number of result cells of the expanded box
     * @param context   the execution
     * @param relations every box of the expanded subtree with its relation
     */
    public abstract void refresh(CellBoxElement box, int count, ReportContext2 context, Map relations);
}
