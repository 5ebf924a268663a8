/*
 * Result cell that is also a NeighborElement, giving its widget, box element, analysis and sort
 * types, shown value, child box cells by index, a settable FlState value and a self-filter switch.
 */
package com.fr.report.cell;
import com.fr.report.core.cell.NeighborElement;
import com.fr.base.BaseFormula;

import com.fr.form.ui.Widget;
import com.fr.report.core.box.BoxElement;

public interface AnalyCellElement extends ResultCellElement, NeighborElement {


    Widget getWidget();

    BoxElement getBoxElement();

    int getAnalysisType();

    int getSortType();

    Object getShowValue();


    int getSonBoxCESize();

    AnalyCellElement getSonBoxCE(int index);

    int getFlState();

    void setFlState(int flState);

    void setSelfFilter(boolean selfFilter);

    boolean isSelfFilter();

}
