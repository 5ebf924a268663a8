package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * A cell of a template: besides what every cell has, how it expands, its conditional formats,
 * its present, its widget, its privileges and its insert policy.
 */
public interface TemplateCellElement extends CellElement {

    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup highlightGroup);

    /**
     * The same present accessors as DynamicAttrElem, but this interface does not extend it.
     */
    Present getPresent();

    void setPresent(Present present);

    Widget getWidget();

    void setWidget(Widget widget);

    CellPrivilegeControl getCellPrivilegeControl();

    void setCellPrivilegeControl(CellPrivilegeControl cellPrivilegeControl);

    /**
     * Decides what a newly inserted fill-in row holds in this cell.
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();

    void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
