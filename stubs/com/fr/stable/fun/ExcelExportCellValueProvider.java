// Stand-in for the maker's stable library (com.fr.stable.fun.ExcelExportCellValueProvider): written from this project's callers.
package com.fr.stable.fun;

import com.fr.script.Calculator;

/** Changes the value a cell gets in Excel export. */
public interface ExcelExportCellValueProvider {

    Object getCellValue(Object cellElement, Object value, Calculator calculator);
}
