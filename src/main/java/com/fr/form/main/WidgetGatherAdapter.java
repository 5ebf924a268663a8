/*
 * Base to extend when only one of the two callbacks matters.
 */
package com.fr.form.main;

import com.fr.form.ui.Widget;

/**
 * 只处理需要的部分时用的默认实现: 不处理控件, 只遍历显示的卡片.
 */
public abstract class WidgetGatherAdapter implements WidgetGather {

    /**
     * Does nothing for each widget unless a subclass overrides it.
     */
    @Override
    public void dealWith(Widget widget) {
    }

    @Override
    public boolean dealWithAllCards() {
        // Hidden tab cards are skipped unless a subclass returns true.
        return false;
    }
}
