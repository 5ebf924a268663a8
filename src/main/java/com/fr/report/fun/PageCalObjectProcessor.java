package com.fr.report.fun;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.script.Calculator;

/**
 * Collects the highlights a page calculates, a plug-in (found by the mark "PageCalObjectProcessor").
 */
public interface PageCalObjectProcessor {

    /**
     * Gives the plug-in the cell, the calculator it is evaluated with, and the highlight group it
     * collects into.
     */
    void collectPageCalHighlight(CellElement cellElement, Calculator calculator, HighlightGroup highlightGroup);
}
