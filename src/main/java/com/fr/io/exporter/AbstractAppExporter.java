/*
 * Base for exporters that stores the version value and gives the web export a default.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreator;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * 导出器的公共部分: 导出版本, 以及网页端导出默认导出整个工作簿.
 */
public abstract class AbstractAppExporter<T> implements AppExporter<T> {

    private T version;

    /**
     * The default ignores creator, repository and indexes, and exports the whole book through the
     * two-argument export.
     */
    @Override
    public void export(OutputStream out, ResultWorkBook book, PageSetCreator creator, ReportRepositoryDeal repository, int[] indexes) throws Exception {
        export(out, book);
    }

    @Override
    public void setVersion(T version) {
        this.version = version;
    }

    @Override
    public T getVersion() {
        return version;
    }
}
