/*
 * Callback that takes a column and a row index through its single change method.
 */
package com.fr.report.cell;

public interface ColRowChangeListener {

    void change(int col, int row);
}
