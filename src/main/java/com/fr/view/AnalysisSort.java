/*
 * Built from a JSON object by parse, then applied to a list in place; each item is compared
 * through its element's value.
 */
package com.fr.view;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.actions.CellElementData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 数据分析视图中一次排序: 按所选格子的值排(type 0, sortType 0保持数据顺序, 1升序, 2降序),
 * 或者把值符合正则的排在前面(type 1). 排序对象是一组CellElementData, 排序是稳定的.
 */
public class AnalysisSort {

    private static final int TYPE_REG = 1;
    private static final int ASCENDING = 1;
    private static final int DESCENDING = 2;

    private int type;
    private int sortType;
    private Pattern reg;

    public static AnalysisSort parse(JSONObject jSONObject) {
        AnalysisSort sort = new AnalysisSort();
        // Missing keys default to 0, a value sort that leaves the list as it is.
        sort.type = jSONObject.optInt("type", 0);
        sort.sortType = jSONObject.optInt("sortType", 0);
        String reg = jSONObject.optString("reg", null);
        // Compiled once here, so an invalid reg makes parse throw PatternSyntaxException; a regex
        // sort without reg leaves the list unchanged.
        sort.reg = reg == null ? null : Pattern.compile(reg);
        return sort;
    }

    public void sort(List list) {
        if (type == TYPE_REG) {
            if (reg != null) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        // Negation turns a match into false, and Boolean.compare(false, true) is
                        // -1, so matches go first; values b1, a, b2 with reg "b.*" give b1, b2, a.
                        return Boolean.compare(!matches(o1), !matches(o2));
                    }
                });
            }
        } else if (sortType == ASCENDING || sortType == DESCENDING) {
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int result = ComparatorUtils.compare(value(o1), value(o2));
                    return sortType == ASCENDING ? result : -result;
                }
            });
        }
    }

    private boolean matches(Object data) {
        Object value = value(data);
        // A null value never matches, and the whole string must fit the pattern.
        return value != null && reg.matcher(value.toString()).matches();
    }

    private static Object value(Object data) {
        // Every list item must be a CellElementData, or the cast throws ClassCastException.
        return ((CellElementData) data).getElement().getValue();
    }
}
