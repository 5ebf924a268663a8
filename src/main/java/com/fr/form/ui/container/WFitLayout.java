/*
 * Root layout of a form, with web type "fit", named "body" on construction.
 */
package com.fr.form.ui.container;

/**
 * 自适应布局: 表单的主体(名为body), 控件随浏览器大小缩放.
 */
public class WFitLayout extends WLayout {

    public static final String BODY_NAME = "body";

    public WFitLayout() {
        this.widgetName = BODY_NAME;
    }

    @Override
    public String getXType() {
        return "fit";
    }
}
