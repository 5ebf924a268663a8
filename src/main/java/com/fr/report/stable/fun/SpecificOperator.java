package com.fr.report.stable.fun;

import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;

import java.util.List;

/**
 * How an execution turns the values of expanded boxes into result cells: the cells of a box, the
 * present of a cell, the cell's final value, and the one cell that several values are nailed
 * into.
 */
public interface SpecificOperator<T extends ResultCellElement2> {

    /**
     * The result cells that one value of the box gives, made through the factory.
     */
    List<ResultCellElement2> dealWithBENormal(CellBoxElement box, Object value, BaseElementFactory factory, CalculatorKey cacheKey);

    /**
     * The value a box formula leaves in the box's cells.
     */
    Object dealWithBEFormula(Object value, CellBoxElement box, FormulaProvider formula);

    void dealWithPresent(T cell, Actor actor, ExTool exTool);

    void box2CellElement(T cell, Actor actor, ExTool exTool);

    /**
     * One result cell that holds the values of all the given cells.
     */
    ResultCellElement2 nail(List<T> cells, int reportType, int width, BaseElementFactory factory);
}
