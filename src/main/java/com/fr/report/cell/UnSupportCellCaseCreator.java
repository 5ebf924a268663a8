package com.fr.report.cell;

/**
 * For element cases whose cells are made only by the execution, never read: asking for a cell
 * fails.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

    public static CellElementCaseCreator getInstance() {
        return INSTANCE;
    }

    /**
     * Always throws, so any path that asks this creator for a cell fails here.
     */
    public CellElement createCellElement() {
        throw new UnsupportedOperationException("cells of this element case are not read");
    }
}
