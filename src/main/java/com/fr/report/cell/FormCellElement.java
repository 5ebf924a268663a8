/*
 * Result cell that also exposes the widget attached to it.
 */
package com.fr.report.cell;
import com.fr.form.ui.Widget;

public interface FormCellElement extends ResultCellElement {

    Widget getWidget();
}
