package com.fr.report.core.cell.operator.array;
import java.util.List;

import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.CellBoxElement;

public class ArrayBoxBuilder {

    public static List build(CellBoxElement cellBoxElement, com.fr.report.core.operator.AbstractOperator.ArrayAccessor arrayAccessor, int i, BaseElementFactory baseElementFactory) {
        return null;
    }
}
