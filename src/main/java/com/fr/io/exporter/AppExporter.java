package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.web.core.ReportRepositoryDeal;

import java.io.OutputStream;

/**
 * 把计算结果导出成某种文件格式.
 *
 * @param <T> 导出版本(如Excel是否为2003格式)
 */
public interface AppExporter<T> {

    /**
     * 网页端导出: 可以只导出部分sheet或页
     *
     * @param out        输出流
     * @param book       结果工作簿
     * @param creator    页面集创建器
     * @param repository 报表仓库
     * @param indexes    要导出的sheet或页, 为null时全部导出
     */
    void export(OutputStream out, ResultWorkBook book, PageSetCreator creator, ReportRepositoryDeal repository, int[] indexes) throws Exception;

    /**
     * Exports every report of the result workbook.
     */
    void export(OutputStream out, ResultWorkBook book) throws Exception;

    /**
     * Exports a result that is already split into pages. A format without pages may throw here.
     */
    void export(OutputStream out, PageSetProvider pageSet) throws Exception;

    void setVersion(T version);

    T getVersion();
}
