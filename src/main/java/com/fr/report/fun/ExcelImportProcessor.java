package com.fr.report.fun;

import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.report.Report;

public class ExcelImportProcessor {

    public Object processImportCellValue(DynamicAttrElem dynamicAttrElem, Object object, Report report) {
        return null;
    }
}
