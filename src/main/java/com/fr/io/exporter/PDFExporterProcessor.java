package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * 导出PDF.
 */
public interface PDFExporterProcessor extends AppExporter<Boolean> {

    /**
     * 导出已经分好的页
     *
     * @param book        结果工作簿, 可以为null
     * @param pageSet     页
     * @param repository  报表仓库, 可以为null
     * @param pageIndexes 要导出的页, 为null时全部导出
     */
    void export(OutputStream out, ResultWorkBook book, PageSetProvider pageSet, ReportRepositoryDeal repository, int[] pageIndexes) throws Exception;
}
