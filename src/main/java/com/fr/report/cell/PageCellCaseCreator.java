package com.fr.report.cell;

public class PageCellCaseCreator {

    public static CellElementCaseCreator getInstance() {
        return null;
    }
}
