/*
 * Callback for a form widget traversal, which also decides whether hidden tab cards are visited.
 */
package com.fr.form.main;

import com.fr.form.ui.Widget;

/**
 * 遍历表单控件时对每个控件的处理.
 */
public interface WidgetGather {

    void dealWith(Widget widget);

    /**
     * 是否也遍历tab布局中没有显示的卡片
     */
    boolean dealWithAllCards();
}
