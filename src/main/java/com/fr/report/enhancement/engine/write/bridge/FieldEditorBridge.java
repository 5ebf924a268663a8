/*
 * Adds, on top of the widget config, a separate verification config for editable fields: the
 * editor type, whether blank is allowed, an optional error message and, for text editors, the
 * regex settings.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.TextEditor;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

/**
 * 可编辑控件, 另外给出校验用的配置.
 */
public class FieldEditorBridge extends WidgetBridge {

    public FieldEditorBridge(FieldEditor editor) {
        super(editor);
    }

    /**
     * 校验要用的: 类型, 能否为空, 出错提示, 正则
     */
    public void createJSONConfig4Verify(Repository repository, Calculator calculator, JSONObject jo) throws JSONException {
        // The constructor accepts only a FieldEditor, so the inherited widget field always holds
        // one here.
        FieldEditor editor = (FieldEditor) widget;
        jo.put("type", editor.getXType());
        jo.put("allowBlank", editor.isAllowBlank());
        // An empty or missing message leaves errorMsg out instead of sending an empty string.
        if (StringUtils.isNotEmpty(editor.getErrorMessage())) {
            jo.put("errorMsg", editor.getErrorMessage());
        }
        if (editor instanceof TextEditor) {
            ((TextEditor) editor).getRegex().mixinJSON(jo);
        }
    }
}
