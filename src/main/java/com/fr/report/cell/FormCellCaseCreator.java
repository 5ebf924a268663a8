/*
 * Shared stateless singleton whose createCellElement returns a new DefaultFormCellElement on each
 * call, so no two callers share a cell.
 */
package com.fr.report.cell;

/**
 * Form results hold form cells.
 */
public class FormCellCaseCreator implements CellElementCaseCreator {

    private static final FormCellCaseCreator INSTANCE = new FormCellCaseCreator();

    public static CellElementCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createCellElement() {
        return new DefaultFormCellElement();
    }
}
