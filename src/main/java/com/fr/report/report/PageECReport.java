package com.fr.report.report;

import com.fr.report.cell.ResultCellElement;

/**
 * An element case result of paginated preview.
 */
public interface PageECReport extends ResultECReport {

    void addCellElement(ResultCellElement cell);

    void addCellElement(ResultCellElement cell, boolean override);
}
