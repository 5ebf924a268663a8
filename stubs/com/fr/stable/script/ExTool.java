// Stand-in for the maker's stable library (com.fr.stable.script.ExTool): written from this project's callers.
package com.fr.stable.script;

import java.util.List;

/** Extends formula references while cells expand (e.g. for export formulas). */
public interface ExTool {

    /** The calculator attribute the tool is kept under. */
    CalculatorKey TAG = CalculatorKey.createKey("EX_TOOL");

    List exBoxes(ColumnRowRange range);

    String exSIL(CalculatorProvider cal, String sheetIndex, ColumnRowRange range);

    void setCreateRelation(boolean createRelation);
}
