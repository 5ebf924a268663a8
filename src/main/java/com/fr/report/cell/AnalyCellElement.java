package com.fr.report.cell;
import com.fr.base.BaseFormula;

import com.fr.form.ui.Widget;
import com.fr.report.core.box.BoxElementBox;

public interface AnalyCellElement extends ResultCellElement {

    Object getLeftNE();

    int getRowSpan();

    Widget getWidget();

    int getColumn();

    int getRow();

    BoxElementBox getBoxElement();

    int getAnalysisType();

    int getSortType();

    Object getShowValue();

    Object getUpNE();

    int getColumnSpan();

    Object getSonBoxCESize();

    AnalyCellElement getSonBoxCE(int i);

    int getFlState();

    void setFlState(int i);

    void setSelfFilter(boolean b);

    BaseFormula getValue();

    boolean isSelfFilter();

    void setRow(int i);

    void setColumn(int i);
}
