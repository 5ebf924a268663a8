package com.fr.report.core.cell;

import java.util.List;
import java.util.Map;

/**
 * A box under an expanded box: the box itself and its clones, one under each result cell of the
 * expanded box. Copy k hangs under copy k (or result cell k) of each parent that was copied too,
 * and its sons are the copies k of the box's sons.
 */
public class BoxSons extends BoxRelation {

    public BoxSons(List<CellBoxElement> copies) {
        super(copies);
    }

    List<CellBoxElement> getCopies() {
        // The constructor takes only a List<CellBoxElement>, and this cast relies on that.
        return (List<CellBoxElement>) copies;
    }

    public void refresh(CellBoxElement box, int count, ReportContext2 context, Map relations) {
        List<CellBoxElement> boxes = getCopies();
        // The same k indexes the parents' relations, so each of them needs at least as many
        // entries.
        for (int k = 0; k < boxes.size(); k++) {
            CellBoxElement copy = boxes.get(k);
            Object left = relations.get(copy.getLeftPE());
            // A parent with no relation, or one that is not a BoxRelation, stays as it is.
            if (left instanceof BoxRelation) {
                copy.setLeftPE(((BoxRelation) left).get(k));
            }
            Object up = relations.get(copy.getUpPE());
            if (up instanceof BoxRelation) {
                copy.setUpPE(((BoxRelation) up).get(k));
            }
            if (box.sonBoxes != null) {
                for (int j = 0; j < box.sonBoxes.length; j++) {
                    Object son = relations.get(box.sonBoxes[j]);
                    // Slot j of copy k takes copy k of son j when that son was copied; otherwise
                    // the son is shared. copy.sonBoxes must be at least as long as box.sonBoxes.
                    copy.sonBoxes[j] = son instanceof BoxSons ? (CellBoxElement) ((BoxSons) son).get(k) : box.sonBoxes[j];
                }
            }
        }
    }
}
