/*
 * Static helpers for searching a drop-down tree. createFilterArrayList splits the search text into
 * conditions, each an array of words, one word per level. fixFilterValueOrText tests a node at a
 * given depth against one condition. createArrayList and checkItem mark nodes that equal a default
 * value or contain the search text. All matching is case-insensitive substring matching.
 */
package com.fr.form.ui.filter;

import com.fr.general.FArray;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 下拉树的搜索: 输入的文字可以用","分隔多个条件, 每个条件再用"/"(或"-")分隔逐层的条件.
 */
public class TreeComboBoxDataFilter {

    /**
     * Private constructor: the class has only static methods.
     */
    private TreeComboBoxDataFilter() {
    }

    /**
     * 把搜索文字拆成条件列表, 每个条件是逐层的文字数组; 没有搜索文字时是一个没有文字的条件, 每个节点都符合
     */
    public static void createFilterArrayList(String filterString, ArrayList filterArray) {
        // Empty search text gives one empty condition, which fixFilterValueOrText treats as
        // matching every node.
        if (StringUtils.isEmpty(filterString)) {
            filterArray.add(new String[0]);
            return;
        }
        // For example, "a/b, c" gives [["a","b"],["c"]]. Blank parts such as the middle of "a,,b"
        // are dropped. Inside a part, "a//b" keeps an empty word that matches nothing.
        for (String part : filterString.split(",")) {
            String trimmed = part.trim();
            if (trimmed.length() > 0) {
                filterArray.add(trimmed.split("/"));
            }
        }
    }

    /**
     * 第index层的节点是否符合条件; 条件层数不够时用最后一层的文字, 没有文字的条件每个节点都符合
     */
    public static boolean fixFilterValueOrText(String[] filterStr, String model, String view, int index) {
        // A null condition matches nothing, and an empty one matches everything.
        if (filterStr == null || filterStr.length == 0) {
            return filterStr != null;
        }
        // Deeper levels reuse the last word. With ["a","b"], levels 1, 2 and 3 are all tested
        // against "b".
        String f = filterStr[Math.min(index, filterStr.length - 1)];
        return indexOfIgnoreCase(model, f) || indexOfIgnoreCase(view, f);
    }

    /**
     * s是否包含filter(不区分大小写); filter为空时不算包含
     */
    public static boolean indexOfIgnoreCase(String s, String filter) {
        // An empty filter returns false, so an empty word never matches.
        if (s == null || StringUtils.isEmpty(filter)) {
            return false;
        }
        return s.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * 默认值拆成实际值列表, 搜索文字放进显示值列表
     */
    public static void createArrayList(Object defaultValue, ArrayList modelArray, String filterString, ArrayList viewArray) {
        // For example, the default "x, y" gives model values "x" and "y". Null and empty entries
        // are skipped.
        for (Object value : toList(defaultValue)) {
            if (value != null && StringUtils.isNotEmpty(value.toString())) {
                modelArray.add(value.toString());
            }
        }
        if (StringUtils.isNotEmpty(filterString)) {
            viewArray.add(filterString);
        }
    }

    /**
     * 节点是否是默认值或符合搜索: results[0]为需要展开, results[1]为节点本身符合
     */
    public static void checkItem(String currentID, String viewStr, String modelStr, String filterString,
                                 ArrayList modelArray, Object defaultValue, ArrayList viewArray, boolean[] results) {
        // A node counts as selected when its model value is one of the defaults or either of its
        // texts contains a search text. Both result flags get that same answer.
        boolean self = modelArray.contains(modelStr);
        for (Object filter : viewArray) {
            if (indexOfIgnoreCase(viewStr, (String) filter) || indexOfIgnoreCase(modelStr, (String) filter)) {
                self = true;
                break;
            }
        }
        results[0] = self;
        results[1] = self;
    }

    private static List toList(Object value) {
        List list = new ArrayList();
        if (value instanceof FArray) {
            // FArray items are taken by index, in order.
            for (int i = 0; i < ((FArray) value).length(); i++) {
                list.add(((FArray) value).elementAt(i));
            }
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(o);
            }
        } else if (value instanceof Collection) {
            list.addAll((Collection) value);
        } else if (value != null) {
            // Other values are split by comma with spaces trimmed. For example, 5 gives ["5"].
            for (String s : value.toString().split(",")) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
