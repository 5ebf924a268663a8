/*
 * A form whose layout serves as a parameter panel. It gives the panel's widget JSON for the web
 * page and for mobile, and it lists the panel's input widgets.
 */
package com.fr.form.main.parameter;

import com.fr.base.parameter.ParameterUI;
import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WLayout;

import java.util.ArrayList;
import java.util.List;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 用表单布局做的参数面板.
 */
public class FormParameterUI extends Form implements ParameterUI {

    /**
     * 参数面板的控件配置放在jo的"html"下
     */
    @Override
    public JSONObject executedFormJS(Repository repository, JSONObject jo) throws JSONException {
        // A null repository gets a new calculator instead of the repository's; the given jo is
        // filled and returned.
        Calculator cal = repository == null ? Calculator.createCalculator() : (Calculator) repository.getCalculator();
        jo.put("html", createContentJSONConfig(repository, cal));
        return jo;
    }

    @Override
    public void createPara4Mobile(Repository repository, Calculator calculator, JSONObject jo) throws JSONException {
        // Mobile gets the container's own config under parameter, with no node visitor, instead of
        // the content config that executedFormJS puts under html.
        jo.put("parameter", getContainer().createJSONConfig(repository, calculator, null));
    }

    @Override
    public Widget[] getAllWidgets() {
        final List<Widget> widgets = new ArrayList<Widget>();
        // The adapter leaves dealWithAllCards false, so by the WidgetGather contract cards not
        // shown in tab layouts are not visited.
        traversalWidget(getContainer(), new WidgetGatherAdapter() {
            @Override
            public void dealWith(Widget widget) {
                // Layouts are left out, so only the widgets inside them are listed, in visit
                // order.
                if (!(widget instanceof WLayout)) {
                    widgets.add(widget);
                }
            }
        });
        return widgets.toArray(new Widget[widgets.size()]);
    }

    @Override
    public WLayout convert() {
        // Returns the form's own container.
        return getContainer();
    }
}
