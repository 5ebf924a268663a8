/*
 * Contract for fill-in result cells: an original value kept beside the current one, row-delete,
 * column-delete and new-insert flags, an array formula, and through DynamicAttrElem a replaceable
 * present.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.stable.FormulaProvider;

/**
 * A cell of a fill-in result.
 */
public interface WriteCellElement extends ResultCellElement, DynamicAttrElem {

    Object getOriValue();

    void setOriValue(Object value);

    void resetOriValue();

    void setPresentValue(Object value);

    Present getPresent();

    Widget getWidget();

    boolean isDel();

    void setDel(boolean del);

    boolean isColDel();

    void setColDel(boolean colDel);

    boolean isNewInsert();

    void setNewInsert(boolean newInsert);

    FormulaProvider getArrayFormula();
}
