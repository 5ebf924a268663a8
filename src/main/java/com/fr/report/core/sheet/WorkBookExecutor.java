package com.fr.report.core.sheet;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * Executes the reports of a template book with an actor and builds the result book.
 */
public interface WorkBookExecutor {

    Actor getExeType();

    /**
     * Executes every report and returns the result book.
     */
    ResultWorkBook execute();

    /**
     * Executes one template report; index is its position in the template book.
     */
    ResultReport execute(int index, TemplateReport template);

    void addResult(int index, ResultReport result);

    ResultElementCase getResultByIndex(int index);

    /**
     * The result book with the results executed so far.
     */
    ResultWorkBook result();

    /**
     * Creates the empty book the results go into; implementations may ignore the parameters.
     */
    ResultWorkBook initResultBook(Map<String, Object> parameterMap);
}
