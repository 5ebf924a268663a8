package com.fr.report.utils;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.FormElementCase;
import com.fr.general.ComparatorUtils;

import java.util.Iterator;

/**
 * Edits of the cells of a form's element case.
 */
public class ElementCaseHelper {

    /**
     * Points the data columns of the cells that read the table data oldName at newName.
     */
    public static void renameTableData(FormElementCase elementCase, String oldName, String newName) {
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            Object value = ((CellElement) it.next()).getValue();
            // Only cell values that are DSColumn change, and they change in place, so every holder
            // of the same column sees the new name.
            if (value instanceof DSColumn && ComparatorUtils.equals(((DSColumn) value).getDSName(), oldName)) {
                ((DSColumn) value).setDSName(newName);
            }
        }
    }
}
