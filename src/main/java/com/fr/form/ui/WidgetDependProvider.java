/*
 * Contract for widgets whose value depends on other widgets: the names they depend on, and a map
 * of those values.
 */
package com.fr.form.ui;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * 值依赖其它控件的控件: 依赖的名字, 以及计算时依赖项当时的值.
 */
public interface WidgetDependProvider {

    String[] dependence(CalculatorProvider cp);

    Map getDependenceMap();

    void setDependenceMap(Map dependenceMap);
}
