/*
 * A box in the expansion tree: its left and up parents, source cell, result cells.
 */
package com.fr.report.core.cell;
import com.fr.stable.ColumnRow;
import java.util.List;

public interface CellBehavior {

    CellBehavior getLeftPE();

    CellBehavior getUpPE();

    ColumnRow getColumnRowFrom();

    List getResultBoxCE();
}
