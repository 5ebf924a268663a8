package com.fr.report.cell.cellattr.core;

import com.fr.main.workbook.ResultWorkBook;

/**
 * The value of a sub-report cell after calculation: the sub-report's result book.
 */
public class ResultSubReport {

    private final ResultWorkBook resultWorkBook;

    /**
     * Keeps the given book itself, not a copy; null is stored as it is.
     */
    public ResultSubReport(ResultWorkBook resultWorkBook) {
        this.resultWorkBook = resultWorkBook;
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }
}
