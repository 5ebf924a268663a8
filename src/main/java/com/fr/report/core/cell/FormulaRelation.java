package com.fr.report.core.cell;

import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import java.util.List;
import java.util.Set;

public class FormulaRelation {

    public Object getFormula() {
        return null;
    }

    public Set getReferences() {
        return null;
    }

    public void addDependent(RelationElem relationElem) {
    }

    public void clearReferences() {
    }

    public List getDependents() {
        return null;
    }

    public void addReference(CellElement cellElement, int i) {
    }

    public void addDependent(CellElement cellElement, int i) {
    }

    public Set getLinkedCells() {
        return null;
    }
}
