package com.fr.report.core.cell;
import com.fr.report.cell.ResultCellElement;

public interface ResultCellElement extends com.fr.report.cell.ResultCellElement {
}
