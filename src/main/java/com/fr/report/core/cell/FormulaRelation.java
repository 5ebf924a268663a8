package com.fr.report.core.cell;

import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The relations of one cell of a result sheet: the cells its formula refers to (references) and
 * the formula cells that refer to it (dependents), each with its sheet index.
 */
public class FormulaRelation {

    /**
     * The set drops duplicates, as RelationElem equality sees them, and keeps insertion order.
     */
    private Set<RelationElem> references = new LinkedHashSet<RelationElem>();
    private List<RelationElem> dependents = new ArrayList<RelationElem>();

    /**
     * What the cell's formula refers to; null when the cell has no formula that refers to a cell.
     */
    public Object getFormula() {
        // Empty gives null rather than an empty set. Otherwise the live set is returned.
        return references.isEmpty() ? null : references;
    }

    /**
     * The cells that depend on this one; null when none does.
     */
    public Object getSource() {
        return dependents.isEmpty() ? null : dependents;
    }

    public Set getReferences() {
        return references;
    }

    public void clearReferences() {
        references.clear();
    }

    public void addReference(CellElement cellElement, int sheetIndex) {
        // RelationElem takes the sheet index first, then the cell.
        references.add(new RelationElem(sheetIndex, cellElement));
    }

    public void addReferences(List cells, int sheetIndex) {
        for (Object cell : cells) {
            addReference((CellElement) cell, sheetIndex);
        }
    }

    public List<RelationElem> getDependents() {
        return dependents;
    }

    public void addDependent(RelationElem relationElem) {
        // Checks the list before adding, so a dependent is stored only once.
        if (!dependents.contains(relationElem)) {
            dependents.add(relationElem);
        }
    }

    public void addDependent(CellElement cellElement, int sheetIndex) {
        addDependent(new RelationElem(sheetIndex, cellElement));
    }

    /**
     * The cells linked to this one, whose values follow a change of it.
     */
    public Set getLinkedCells() {
        // A fresh copy, so changing it leaves the dependents list untouched.
        return new LinkedHashSet<RelationElem>(dependents);
    }
}
