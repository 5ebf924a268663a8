/*
 * Interface for widgets that expose a name and a settable element case.
 */
package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;

/**
 * 表单中放报表块的控件.
 */
public interface ElementCaseEditorProvider {

    String getWidgetName();

    FormElementCaseProvider getElementCase();

    void setElementCase(FormElementCaseProvider elementCase);
}
