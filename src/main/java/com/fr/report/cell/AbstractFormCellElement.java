package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;

/**
 * The common part of result cells that may show a present and a widget (form and fill-in
 * results). As a result of expansion a cell has the data rows it came from.
 */
public abstract class AbstractFormCellElement extends AbstractPageCellElement implements FormCellElement, DynamicAttrElem {

    private Present present;
    private Widget widget;

    protected AbstractFormCellElement() {
    }

    protected AbstractFormCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    protected AbstractFormCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * The data rows the value came from; none for a cell that was not expanded.
     */
    public int[] getRows() {
        // A new empty array each call, never null.
        return new int[0];
    }

    /**
     * Cells of this class never count as expanded.
     */
    public boolean isExtend() {
        return false;
    }
}
