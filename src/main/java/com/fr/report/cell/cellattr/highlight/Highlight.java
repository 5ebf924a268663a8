package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * A conditional format of a cell: a condition on the cell and what to do when it holds.
 */
public interface Highlight extends XMLable, DependenceProvider {

    /**
     * Only tests the condition for the cell. Applying its effects is left to action.
     */
    boolean eval(CellElement cellElement, Calculator calculator);

    void action(CellElement cellElement, Calculator calculator);

    /**
     * Registers the cells read by formulas as dependences of the cell at cr.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool dependence, ColumnRow cr);
}
