package com.fr.web;

import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WLayout;

/**
 * Finds where a form widget sits among the layouts of the form body.
 */
public class FormCompVisibleUtils {

    private FormCompVisibleUtils() {
    }

    /**
     * The layout under root that holds the widget itself; null when the widget is not in it.
     */
    public static WLayout findFitLayout(WLayout root, Widget widget) {
        // A null root or widget gives null.
        if (root == null || widget == null) {
            return null;
        }
        for (int i = 0; i < root.getWidgetCount(); i++) {
            Widget child = root.getWidget(i);
            // Compares by identity, not equals.
            if (child == widget) {
                return root;
            }
            // Nested layouts are searched depth first in child order; the first layout holding the
            // widget directly is returned.
            if (child instanceof WLayout) {
                WLayout found = findFitLayout((WLayout) child, widget);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
