/*
 * Source of a widget's initial value, saved as XML. It holds a raw value, reports the names it
 * depends on, adds itself to a web config, evaluates to a result through a calculator, and gives a
 * display text. The three keys name calculator entries for caching bound results, returning
 * arrays, and dropping repeated values.
 */
package com.fr.form.ui.concept.data;

import com.fr.json.JSONObject;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * 控件的初始值: 常量, 公式, 数据绑定或数据表配置.
 */
public interface ValueInitializer extends XMLable {

    /**
     * 算子里缓存数据绑定结果的map
     */
    CalculatorKey CACHE_MAP = CalculatorKey.createKey("$$widget_value_cache");
    /**
     * 数据绑定取多个值时返回数组
     */
    CalculatorKey RETURN_ARRAY = CalculatorKey.createKey("$$widget_value_return_array");
    /**
     * 数据绑定取多个值时去掉重复值
     */
    CalculatorKey VALUE_REPEAT = CalculatorKey.createKey("$$widget_value_repeat");

    Object getValue();

    void setValue(Object value);

    String[] dependence(CalculatorProvider cal);

    void mixinJSON(Repository repo, CalculatorProvider cal, JSONObject jo);

    Object executeResult(CalculatorProvider cal);

    String getDisplayValue();
}
