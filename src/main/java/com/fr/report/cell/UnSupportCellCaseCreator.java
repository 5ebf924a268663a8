package com.fr.report.cell;

public class UnSupportCellCaseCreator {

    public static CellElementCaseCreator getInstance() {
        return null;
    }
}
