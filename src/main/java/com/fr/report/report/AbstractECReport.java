package com.fr.report.report;
import com.fr.report.elementcase.AbstractElementCase;

import com.fr.report.worksheet.PageRWorkSheet;

public abstract class AbstractECReport extends AbstractElementCase implements ECReport {

    public AbstractElementCase getBlock() {
        return null;
    }

    public Object copyReadOnlyAttr(PageRWorkSheet pageRWorkSheet) {
        return null;
    }

    public Object cacheCellElement(int i, int i2, boolean b) {
        return null;
    }
}
