/*
 * Declares a result cell that is also a cell element, cell behavior and box provider. It tracks a
 * result index, the CellBoxElement it came from, a box value formula and a list of left son box
 * elements.
 */
package com.fr.report.core.cell;

import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.report.cell.CellElement;

import java.util.List;

public interface ResultCellElement2 extends CellElement, CellBehavior, BoxCEProvider {
    void mark_result_index(int index);

    int get_result_index();

    CellBoxElement getBeFrom();

    void setBeFrom(CellBoxElement be_from);

    Object getBoxValueFormula();

    boolean isWrite();

    void addLeftSonBe(CellBoxElement son_be);

    List getLeftSonBes();

    void setLeftSonBe(List son_be);

    Present getPresent();
}
