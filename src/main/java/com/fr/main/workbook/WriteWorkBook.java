package com.fr.main.workbook;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.report.report.WriteECReport;

/**
 * The result book of fill-in (write) preview.
 */
public interface WriteWorkBook extends ResultWorkBook {

    /**
     * The fill-in report at this index among the book's reports.
     */
    WriteECReport getWriteReport(int index);

    /**
     * The changed values, inserted and deleted rows of each report, for the browser.
     */
    JSONArray parseToJSONArray() throws JSONException;
}
