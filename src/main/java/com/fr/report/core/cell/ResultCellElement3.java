package com.fr.report.core.cell;

public class ResultCellElement3 extends DefaultResultCellElement implements ResultCellElement2 {

    public ResultCellElement3(Object object, CellBoxElement cellBoxElement) {
    }
}
