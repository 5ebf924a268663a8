package com.fr.report.cell.cellattr.core;

import com.fr.main.workbook.ResultWorkBook;

public class ResultSubReport {

    public ResultSubReport(ResultWorkBook resultWorkBook) {
    }
}
