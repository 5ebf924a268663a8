package com.fr.report.core.cell;

import java.util.List;
import java.util.Map;

/**
 * The expanded box itself: its result cells stand for it, and each of its sons is replaced by the
 * copies of that son, one under each result cell.
 */
public class ResultBoxRelation extends BoxRelation {

    public ResultBoxRelation(List<ResultCellElement2> resultCells) {
        super(resultCells);
    }

    public void refresh(CellBoxElement box, int count, ReportContext2 context, Map relations) {
        if (box.sonBoxes == null) {
            return;
        }
        // Loops over a snapshot, so each son is looked up as it was before any replacement.
        CellBoxElement[] sons = box.sonBoxes.clone();
        for (CellBoxElement son : sons) {
            Object relation = relations.get(son);
            // A son that was not copied keeps its place.
            if (relation instanceof BoxSons) {
                List<CellBoxElement> sonCopies = ((BoxSons) relation).getCopies();
                box.replaceSon(son, sonCopies.toArray(new CellBoxElement[sonCopies.size()]));
            }
        }
    }
}
