/*
 * Fills gaps in a request's parameter map from the form's parameter defaults.
 */
package com.fr.form.main;

import com.fr.base.Parameter;

import java.util.Map;

/**
 * 表单参数的处理.
 */
public class FormHelper {

    private FormHelper() {
    }

    /**
     * 请求里没有给出的表单参数取参数的默认值
     */
    public static void apply4Parameters(Map<String, Object> map, Form form) {
        if (map == null || form == null) {
            return;
        }
        for (Parameter parameter : form.getParameters()) {
            // containsKey keeps a key that is present with a null value; with map {a=1} and
            // parameters a (default 5) and b (default 2), the map becomes {a=1, b=2}.
            if (parameter != null && parameter.getName() != null && !map.containsKey(parameter.getName())) {
                map.put(parameter.getName(), parameter.getValue());
            }
        }
    }
}
