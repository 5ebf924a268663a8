/*
 * A result cell that can be given the data rows its value came from.
 */
package com.fr.report.core.cell;

public interface RowsExtendable {

    void setRows(int[] rows);
}
