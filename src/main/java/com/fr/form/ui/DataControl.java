/*
 * Interface for widgets with an initial value, extending WidgetDependProvider and Producer.
 * Implementers supply the value initializer, the value kinds they accept, a format text, the
 * value's entry in a JSON result and a data-bound default computed with a calculator.
 */
package com.fr.form.ui;

import com.fr.data.act.Producer;
import com.fr.form.ui.concept.data.ValueInitializer;
import com.fr.json.JSONObject;
import com.fr.stable.script.CalculatorProvider;


/**
 * 有初始值(控件值)和可能依赖其它控件的数据型控件.
 */
public interface DataControl extends WidgetDependProvider, Producer {

    ValueInitializer getWidgetValue();

    void setWidgetValue(ValueInitializer widgetValue);

    /**
     * 控件值可以接受的类型: 0数字 1字符串 2字段 3公式 4日期 5布尔
     */
    int[] getValueType();

    /**
     * 日期等控件的格式
     */
    String getFormatText();

    /**
     * 把控件的初始值按控件名放进jo
     */
    void createValueResult(CalculatorProvider cp, JSONObject jo);

    String getDataBindDefaultValue(CalculatorProvider cp);

}
