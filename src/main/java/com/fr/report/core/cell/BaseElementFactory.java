package com.fr.report.core.cell;

import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.stable.Primitive;

public abstract class BaseElementFactory {

    public ResultCellElement2 createBoxCEExtend(int[] ints, ResultSubReport resultSubReport, CellBoxElement cellBoxElement) {
        return null;
    }

    public ResultCellElement2 createBoxCEExtend(int[] ints, Primitive primitive, CellBoxElement cellBoxElement) {
        return null;
    }

    public ResultCellElement2 createBoxCEExtend(int[] ints, Object object, CellBoxElement cellBoxElement) {
        return null;
    }

    public CellBoxElement createBE(CellBoxElement cellBoxElement, CellBoxElement cellBoxElement2) {
        return null;
    }

    public ResultCellElement2 createBoxCE(Primitive primitive, CellBoxElement cellBoxElement) {
        return null;
    }

    public CellBoxElement createBE(ResultCellElement2 resultCellElement2, Object object) {
        return null;
    }

    public CellBoxElement createBE(Object object, ResultCellElement2 resultCellElement2) {
        return null;
    }

    public ResultCellElement2 createBoxCE(Object object, CellBoxElement cellBoxElement) {
        return null;
    }

    public CellBoxElement createBE(Object object, Object object2) {
        return null;
    }
}
