package com.fr.report.report;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A report of a template book; executing it with an actor gives its result report.
 */
public interface TemplateReport extends Report {

    ResultReport execute(Map<String, Object> parameterMap, Actor actor);

    TemplateWorkBook getTemplateWorkBook();

    void setTemplateWorkBook(TemplateWorkBook book);
}
