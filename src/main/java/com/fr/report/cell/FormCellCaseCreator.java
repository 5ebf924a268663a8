package com.fr.report.cell;

public class FormCellCaseCreator {

    public static CellElementCaseCreator getInstance() {
        return null;
    }
}
