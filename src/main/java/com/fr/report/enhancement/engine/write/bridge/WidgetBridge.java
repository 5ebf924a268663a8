/*
 * Wraps one widget and flattens the widget's own JSON config into the caller's object. The create
 * factory picks FieldEditorBridge for editable fields so that they also get the verification
 * config.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * 控件的配置.
 */
public class WidgetBridge implements Bridge {

    protected final Widget widget;

    protected WidgetBridge(Widget widget) {
        this.widget = widget;
    }

    /**
     * 可编辑控件用FieldEditorBridge
     */
    public static WidgetBridge create(Widget widget) {
        // Choosing by instanceof means callers need not know the widget's kind; a null widget is
        // not a FieldEditor and gets a plain WidgetBridge.
        return widget instanceof FieldEditor ? new FieldEditorBridge((FieldEditor) widget) : new WidgetBridge(widget);
    }

    public Widget getWidget() {
        return widget;
    }

    @Override
    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject jo) throws JSONException {
        if (widget == null) {
            return;
        }
        // Keys are copied one by one, so any key that jo already holds under the same name is
        // overwritten by the widget's value.
        JSONObject config = widget.createJSONConfig(repository, calculator, null);
        Iterator it = config.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            jo.put(key, config.get(key));
        }
    }
}
