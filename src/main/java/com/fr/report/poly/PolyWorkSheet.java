package com.fr.report.poly;

import com.fr.main.TemplateWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A template sheet made of freely placed blocks (cells and charts).
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    public TemplateWorkBook getTemplateWorkBook() {
        return (TemplateWorkBook) getBook();
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        setBook(templateWorkBook);
    }

    /**
     * Poly sheets are executed block by block by the book's sheet sequence, not on their own.
     */
    public ResultReport execute(Map<String, Object> parameterMap, Actor actor) {
        throw new UnsupportedOperationException("a poly sheet runs through the sheet sequence of its book");
    }
}
