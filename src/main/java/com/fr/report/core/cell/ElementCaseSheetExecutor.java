package com.fr.report.core.cell;

import com.fr.report.worksheet.WorkSheet;

import java.util.Map;

/**
 * The sheet executor under its earlier name. Its members stand in ReportContext2, the one
 * executor that the callers use.
 */
public class ElementCaseSheetExecutor extends ReportContext2 {

    public ElementCaseSheetExecutor(WorkSheet sheet, Map<String, Object> parameters) {
        super(sheet, parameters);
    }
}
