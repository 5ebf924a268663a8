package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;

/**
 * The report side of a session that the page templates read.
 */
public interface ReportSession {

    String getSessionID();

    Actor getActor();

    FineBook getContextBook();

    /**
     * The number of reports that reportIndex ranges over in the methods below.
     */
    int getReportCount();

    String getReportName(int reportIndex);

    String getWebTitle();

    TemplateWorkBook getWorkBookDefine();

    ResultReport getReport2Show(int reportIndex);

    /** The computed book the session shows. */
    ResultWorkBook getResultObject();

    /** The template book the session was opened on. */
    FineBook getOriginalObject();
}
