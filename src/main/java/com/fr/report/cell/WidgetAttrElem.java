/*
 * Declares a getter and setter pair for a widget.
 */
package com.fr.report.cell;

import com.fr.form.ui.Widget;

public interface WidgetAttrElem {

    Widget getWidget();


    void setWidget(Widget widget);
}
