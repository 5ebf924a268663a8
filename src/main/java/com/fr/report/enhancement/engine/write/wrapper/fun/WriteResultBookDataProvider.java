/*
 * The whole result book for the new fill-in front end: it hands out sheet views by index and
 * rebuilds one sheet or all of them.
 */
package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.stable.collections.map.IntMap;
import com.fr.web.core.ReportRepositoryDeal;

/**
 * 新填报前端的整个结果工作簿, 放在会话属性KEY下.
 */
public interface WriteResultBookDataProvider {

    String KEY = "write_result_book_data_provider";

    WriteResultReportDataProvider getReport(int reportIndex, ReportRepositoryDeal deal);

    /**
     * sheet下标 -> WriteResultReportDataProvider
     */
    IntMap getReports(ReportRepositoryDeal deal);

    void reCalculateAllSheets(ReportRepositoryDeal deal);

    void reCalculateSheet(ReportRepositoryDeal deal, int reportIndex);
}
