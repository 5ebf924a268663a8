package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A report (a sheet of a book): its element cases, the book it belongs to, its settings, headers
 * and footers and privileges.
 */
public interface Report extends XMLable {

    /**
     * Calculator attribute: the report being calculated.
     */
    CalculatorKey KEY = CalculatorKey.createKey("$REPORT");

    /**
     * A raw Iterator leaves the element type to the caller to cast.
     */
    Iterator iteratorOfElementCase();

    FineBook getBook();

    /**
     * The table data the report reads; the book's unless the report has its own.
     */
    TableDataSource getTableDataSource();

    boolean isElementCaseReport();

    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * The index selects a page type, like the keys ReportAttrSet keeps headers and footers under.
     */
    ReportHFProvider getHeader(int index);

    ReportHFProvider getFooter(int index);

    /**
     * The sheet's privilege settings; only template sheets carry them, results have none.
     */
    default WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return null;
    }
}
