package com.fr.report.fun;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.script.Calculator;

public class PageCalObjectProcessor {

    public void collectPageCalHighlight(CellElement cellElement, Calculator calculator, HighlightGroup highlightGroup) {
    }
}
