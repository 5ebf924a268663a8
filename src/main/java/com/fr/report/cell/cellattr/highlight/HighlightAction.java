package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * What a highlight does to a cell whose condition holds (set its value, style, row height ...).
 */
public interface HighlightAction extends XMLable, DependenceProvider {

    /**
     * Takes a CalculatorProvider, so DefaultHighlight can hand over its Calculator unchanged.
     */
    void action(CellElement cellElement, CalculatorProvider calculator);

    /**
     * Records the cells the action's formulas read, as dependences of the cell at cr.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool dependence, ColumnRow cr);
}
