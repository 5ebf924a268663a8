package com.fr.report.poly;

import com.fr.main.TemplateWorkBook;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A template sheet made of freely placed blocks (cells and charts).
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    public TemplateWorkBook getTemplateWorkBook() {
        // A book of a type other than TemplateWorkBook throws ClassCastException here.
        return (TemplateWorkBook) getBook();
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        setBook(templateWorkBook);
    }

    /**
     * Executes the blocks with the actor, those that others refer to first, into a result sheet.
     */
    public ResultReport execute(Map<String, Object> parameterMap, Actor actor) {
        return new BlockSequenceExecutor(this, parameterMap).execute(actor);
    }
}
