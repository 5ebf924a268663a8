package com.fr.report.fun;

import com.fr.main.FineBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;

public class CommentExcelProcessor {

    public boolean importExcelMatchComment(ECReport eCReport, WriteECReport writeECReport, FineBook fineBook) {
        return false;
    }
}
