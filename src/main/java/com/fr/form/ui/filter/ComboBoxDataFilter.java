package com.fr.form.ui.filter;

import com.fr.data.Dictionary;
import com.fr.form.ui.FieldEditor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.ui.DataFilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 下拉框的数据过滤: 按输入的文字筛选字典项, 再按起始位置和条数分页.
 */
public class ComboBoxDataFilter implements DataFilter {

    /**
     * @param startIndex  从第几个符合条件的项开始
     * @param limitIndex  最多几项, 0表示不限
     * @param filter      输入的文字, 实际值或显示值包含它(不区分大小写)的项才保留
     * @param removeRepeat 去掉重复项
     * @param dictionary  字典
     * @param extra       附加的过滤条件(未使用时为null)
     */
    public void filterAndPutData(Calculator cal, JSONArray jsonData, int startIndex, int limitIndex, String filter,
                                 boolean removeRepeat, Dictionary dictionary, Object extra) throws Exception {
        if (dictionary == null) {
            return;
        }
        dictionary.reset();
        Iterator it = dictionary.entrys(cal);
        Set<String> seen = new HashSet<String>();
        int matched = 0;
        int put = 0;
        while (it.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            String value = FieldEditor.toJSONString(mv.getModel());
            String text = FieldEditor.toJSONString(mv.getView());
            if (StringUtils.isEmpty(text)) {
                continue;
            }
            if (!accept(filter, value, text)) {
                continue;
            }
            if (removeRepeat && !seen.add(value + '\u0000' + text)) {
                continue;
            }
            if (matched++ < startIndex) {
                continue;
            }
            if (limitIndex > 0 && put >= limitIndex) {
                break;
            }
            jsonData.put(JSONObject.create().put("value", mv.getModel()).put("text", mv.getView()));
            put++;
        }
    }

    private static boolean accept(String filter, String value, String text) {
        if (StringUtils.isEmpty(filter)) {
            return true;
        }
        String f = filter.toLowerCase();
        return text.toLowerCase().contains(f) || value.toLowerCase().contains(f);
    }
}
