/*
 * Describes a report that exposes its page settings, finds the formula relation of a cell by
 * ColumnRow or by a long key, and recalculates one cell from a new value and a map.
 */
package com.fr.report.worksheet;
import java.util.List;
import com.fr.report.core.reserve.RelationElem;

import com.fr.report.core.cell.FormulaRelation;
import com.fr.stable.ColumnRow;
import java.util.Map;
import com.fr.page.ReportSettingsProvider;

public interface CalculatableReport {

    ReportSettingsProvider getReportSettings();

    FormulaRelation getFormulaRelation(ColumnRow columnRow);

    List<RelationElem> recalculateCertainCell(ColumnRow columnRow, Object object, Map<String,Object> map) throws Exception;

    FormulaRelation getFormulaRelation(long longCC);
}
