package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * The result of executing an element case report.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {

    /**
     * Redeclared public, since Object.clone is protected, so callers can clone a result report
     * through this type.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * The report to export: one whose widgets are drawn as images. A report without widgets is
     * exported as it is.
     */
    default ResultECReport processWidgetAsImage(ResultECReport template) {
        return template;
    }
}
