package com.fr.report.fun;

import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.report.Report;

/**
 * Changes the values of cells imported from Excel, a plug-in (found by the mark "ExcelImportProcessor").
 */
public interface ExcelImportProcessor {

    /**
     * This returns the value to put into the cell in place of the imported one.
     */
    Object processImportCellValue(DynamicAttrElem dynamicAttrElem, Object object, Report report);
}
