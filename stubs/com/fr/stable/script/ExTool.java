// Stand-in for the maker's stable library (com.fr.stable.script.ExTool): written from this project's callers.
package com.fr.stable.script;

import com.fr.calculate.cell.CellProvider;
import com.fr.stable.ColumnRow;

import java.util.List;

/** Extends formula references while cells expand (e.g. for export formulas). */
public interface ExTool {

    /** The calculator attribute the tool is kept under. */
    CalculatorKey TAG = CalculatorKey.createKey("EX_TOOL");

    List exBoxes(ColumnRowRange range);

    /**
     * The text of the range once its cells have expanded: the addresses of the cells it covers,
     * separated by commas, or the range's own text when it covers none.
     */
    default String ex(CalculatorProvider cal, ColumnRowRange range) {
        if (range == null) {
            return "";
        }
        List boxes = exBoxes(range);
        if (boxes == null || boxes.isEmpty()) {
            return range.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Object box : boxes) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            CellProvider cell = (CellProvider) box;
            sb.append(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        }
        return sb.toString();
    }

    String exSIL(CalculatorProvider cal, String sheetIndex, ColumnRowRange range);

    void setCreateRelation(boolean createRelation);
}
