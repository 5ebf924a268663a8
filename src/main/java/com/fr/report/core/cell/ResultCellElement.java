package com.fr.report.core.cell;

/**
 * A result cell of the execution, as the result sheets of the engine see it.
 */
public interface ResultCellElement extends com.fr.report.cell.ResultCellElement {
}
