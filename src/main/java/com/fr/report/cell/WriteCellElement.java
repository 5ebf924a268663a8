package com.fr.report.cell;
import com.fr.base.present.Present;
import com.fr.stable.FormulaProvider;
import com.fr.base.Style;
import java.util.Iterator;

import com.fr.form.ui.Widget;

public interface WriteCellElement extends ResultCellElement, DynamicAttrElem {

    Object getOriValue();

    Object getValue();

    Present getPresent();

    int getColumn();

    int getRow();

    boolean isDel();

    boolean isColDel();

    void setPresentValue(Object object);

    int getRowSpan();

    int getColumnSpan();

    Style getStyle();

    Widget getWidget();

    void setOriValue(Object object);

    FormulaProvider getArrayFormula();

    void setValue(Object object);

    void resetOriValue();

    void setNewInsert(boolean b);

    Object getShowValue();

    Object setDel(boolean b);

    Object setColDel(boolean b);
}
