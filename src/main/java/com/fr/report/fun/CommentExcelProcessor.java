package com.fr.report.fun;

import com.fr.main.FineBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;

/**
 * Matches the cells of an imported Excel file by their comments, a plug-in (found by the mark "CommentExcelProcessor").
 */
public interface CommentExcelProcessor {

    /**
     * The result tells the caller whether the cells were matched by comments.
     */
    boolean importExcelMatchComment(ECReport eCReport, WriteECReport writeECReport, FineBook fineBook);
}
