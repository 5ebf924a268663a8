/*
 * Builds the JSON configuration the web page needs for form widgets, for one widget or a list of
 * names, through one shared instance.
 */
package com.fr.form.main;

import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * 网页端取表单控件的配置.
 */
public class FormConfig {

    private static final FormConfig INSTANCE = new FormConfig();

    private FormConfig() {
    }

    public static FormConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 一个控件的配置, 控件为null时是空对象
     */
    public JSONObject dealWithWidgetData(HttpServletRequest req, Widget widget, Calculator cal) throws JSONException {
        if (widget == null) {
            return JSONObject.create();
        }
        // Wraps the request in a RepositoryDeal with null as its second argument and passes no
        // node visitor.
        return widget.createJSONConfig(new RepositoryDeal(req, null), cal, null);
    }

    /**
     * 一组控件的配置: 控件名(大写) -> 配置, 找不到的控件略过
     */
    public JSONObject dealWithWidgetData(HttpServletRequest req, Form form, JSONArray widgetNames, Calculator cal) throws JSONException {
        JSONObject result = JSONObject.create();
        for (int i = 0; i < widgetNames.length(); i++) {
            String name = widgetNames.getString(i);
            Widget widget = form.getWidgetByName(name);
            if (widget != null) {
                // Keys are upper-cased but lookup uses the name as given, so names city and CITY
                // both land on key CITY, and the later put replaces the earlier.
                result.put(name.toUpperCase(), dealWithWidgetData(req, widget, cal));
            }
        }
        return result;
    }
}
