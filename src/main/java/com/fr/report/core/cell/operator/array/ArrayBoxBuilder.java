package com.fr.report.core.cell.operator.array;

import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.CellBoxElement;

public class ArrayBoxBuilder {

    public static Object build(CellBoxElement cellBoxElement, AbstractOperator.ArrayAccessor arrayAccessor, int i, BaseElementFactory baseElementFactory) {
        return null;
    }
}
