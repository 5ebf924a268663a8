package com.fr.report.report;

import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * The common part of element case reports of a result: the report is seen as a named block too,
 * which shares the report's cells and sizes.
 */
public abstract class AbstractECReport extends AbstractElementCase implements ECReport {

    protected ResultElementCaseBlockImplement block;

    public ResultElementCaseBlockImplement getBlock() {
        // The block is built on the first call and reused afterwards.
        if (block == null) {
            block = new ResultElementCaseBlockImplement();
            block.setCellCase(getCellCase());
            block.setRowHeightList_DEC(getRowHeightList_DEC());
            block.setColumnWidthList_DEC(getColumnWidthList_DEC());
        }
        return block;
    }

    /**
     * Gives the page sheet the attributes it shows but does not compute: the page attributes and
     * the page settings.
     */
    public void copyReadOnlyAttr(PageRWorkSheet target) {
        target.setReportPageAttr(getReportPageAttr());
        // Null settings are not passed on, so the target keeps its own; the page attributes are
        // always copied.
        if (getReportSettings() != null) {
            target.setReportSettings(getReportSettings());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractECReport c = (AbstractECReport) super.clone();
        // The clone must not share the cached block, which holds this report's cell case. It
        // builds its own on first use.
        c.block = null;
        return c;
    }
}
