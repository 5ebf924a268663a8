/*
 * Computes the tree in one depth-first pass. build reads one layer's dictionary under a name space
 * holding the ancestors' model values, adds each entry as a node and recurses into the next layer.
 * When the search rejects a node, it removes that node and its subtree again. Nodes and their
 * root-to-node value/text paths go into two index-aligned lists in pre-order, so a parent always
 * comes before its children. init must run before toJSONArray, which serializes the node list, and
 * before containsAllByViewOrModel, which matches selected paths against the stored paths.
 */
package com.fr.form.ui.tree;

import com.fr.data.Dictionary;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.TreeAttr;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.filter.TreeComboBoxDataFilter;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分层构建的树的全部节点: 第一层取字典的全部项, 下面每层在LAYER1..LAYERn为上层实际值时取字典.
 * 有搜索文字时只保留自己或子孙符合搜索的节点.
 */
public class TreeComboboxData {

    /**
     * Layer configs in depth order; the tree is never deeper than their count.
     */
    private final List<LayerConfig> configs;
    /**
     * Raw search text, parsed again into filter arrays on each init.
     */
    private final String filter;
    private final TreeAttr treeAttr;
    /**
     * When true, entries with the same model value under one parent are kept once, the first one
     * winning.
     */
    private final boolean removeRepeat;
    /**
     * Flat node list in pre-order, index-aligned with paths; every add or remove must touch both
     * lists.
     */
    private final List<JQNode.QNode> nodes = new ArrayList<JQNode.QNode>();
    /**
     * 每个节点从根开始的实际值和显示值路径
     */
    private final List<String[][]> paths = new ArrayList<String[][]>();

    public TreeComboboxData(List<LayerConfig> configs, String filter, TreeAttr treeAttr, boolean removeRepeat) {
        // A null list becomes empty, so init then yields no nodes.
        this.configs = configs == null ? new ArrayList<LayerConfig>() : configs;
        this.filter = filter;
        this.treeAttr = treeAttr;
        this.removeRepeat = removeRepeat;
    }

    /**
     * 计算所有层的节点
     */
    public void init(CalculatorProvider calculator) throws TableDataException {
        Calculator cal = (Calculator) calculator.asInstance();
        // Both lists are cleared so a repeated init rebuilds from scratch instead of appending.
        nodes.clear();
        paths.clear();
        List<String[]> filters = new ArrayList<String[]>();
        // An empty filter list means no search, and every node then counts as a match.
        if (StringUtils.isNotEmpty(filter)) {
            TreeComboBoxDataFilter.createFilterArrayList(filter, (ArrayList) filters);
        }
        // The root layer starts with no parent id, no LAYER values and an empty path.
        build(cal, 0, null, new HashMap<String, Object>(), new String[0][], filters);
    }

    /**
     * @return 这一层是否有保留下来的节点
     */
    private boolean build(Calculator cal, int layer, String parentId, Map<String, Object> layerValues,
                          String[][] parentPath, List<String[]> filters) throws TableDataException {
        // Past the last config, or with no dictionary, the layer has no children and the caller
        // sees false.
        if (layer >= configs.size()) {
            return false;
        }
        Dictionary dict = configs.get(layer).getDictionary();
        if (dict == null) {
            return false;
        }
        TreeLayerNameSpace ns = new TreeLayerNameSpace(layerValues);
        // The name space is removed in finally before any recursion, so each layer's dictionary
        // sees only its own ancestors' values, and a failing read does not leave it pushed.
        cal.pushNameSpace(ns);
        List<Dictionary.MV> entries = new ArrayList<Dictionary.MV>();
        try {
            dict.reset();
            Iterator it = dict.entrys(cal);
            Set<String> seen = new HashSet<String>();
            while (it.hasNext()) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                // Duplicates are judged by the model's JSON string and only among this parent's
                // entries, since seen is local to the call.
                if (removeRepeat && !seen.add(FieldEditor.toJSONString(mv.getModel()))) {
                    continue;
                }
                entries.add(mv);
            }
        } finally {
            cal.removeNameSpace(ns);
        }
        boolean anyKept = false;
        // index advances only for kept nodes, so ids stay consecutive; e.g. with entries A, B, C
        // under parent "2" and B rejected, A gets "2-1", B tries "2-2" and is dropped, and C
        // reuses "2-2".
        int index = 1;
        for (Dictionary.MV mv : entries) {
            String value = FieldEditor.toJSONString(mv.getModel());
            String text = FieldEditor.toJSONString(mv.getView());
            String id = parentId == null ? String.valueOf(index) : parentId + "-" + index;
            boolean self = filters.isEmpty();
            for (String[] f : filters) {
                if (TreeComboBoxDataFilter.fixFilterValueOrText(f, value, text, layer)) {
                    self = true;
                    break;
                }
            }
            // A fresh copy per entry keeps siblings from sharing LAYER values; layer 0 sets
            // LAYER1, layer 1 sets LAYER2.
            Map<String, Object> childValues = new HashMap<String, Object>(layerValues);
            childValues.put("LAYER" + (layer + 1), mv.getModel());
            String[][] path = new String[parentPath.length + 1][];
            System.arraycopy(parentPath, 0, path, 0, parentPath.length);
            path[parentPath.length] = new String[]{value, text};

            // mark is the list size before this node, so truncating back to it removes the node
            // and every descendant the recursion added.
            int mark = nodes.size();
            // The node is flagged as having children whenever a deeper layer is configured, even
            // if the recursion then keeps none; multiple selection is off when treeAttr is null.
            JQNode.QNode node = new JQNode.QNode(id, parentId, value, text,
                    treeAttr != null && treeAttr.isMultipleSelection(), false, layer < configs.size() - 1);
            nodes.add(node);
            paths.add(path);
            // 自己符合时子孙全部保留, 否则子孙再按搜索筛选
            boolean childKept = build(cal, layer + 1, id, childValues, path, self ? new ArrayList<String[]>() : filters);
            if (self || childKept) {
                anyKept = true;
                // While searching, a node with a kept child is expanded so the matches show; this
                // also happens when the node matched itself and so kept all its children.
                if (childKept && !filters.isEmpty()) {
                    node.setExpand(true);
                }
                index++;
            } else {
                while (nodes.size() > mark) {
                    nodes.remove(nodes.size() - 1);
                    paths.remove(paths.size() - 1);
                }
            }
        }
        return anyKept;
    }

    /**
     * Reflects the last init; before any init it serializes an empty list.
     */
    public JSONArray toJSONArray() throws JSONException {
        return JQNode.QNode.createTreeNode(nodes, false);
    }

    /**
     * 每一条路径(逐层的值)是否都在树中, 路径每一层可以是实际值或显示值
     *
     * @param results  路径
     * @param leafOnly 只能选叶子时, 路径必须走到最后一层
     */
    public boolean containsAllByViewOrModel(String[][] results, boolean leafOnly) {
        // A null selection fails, while an empty array passes because nothing needs checking.
        if (results == null) {
            return false;
        }
        for (String[] result : results) {
            if (!containsPath(result, leafOnly)) {
                return false;
            }
        }
        return true;
    }

    private boolean containsPath(String[] result, boolean leafOnly) {
        // With leafOnly, a path must name exactly one entry per configured layer.
        if (result == null || result.length == 0 || (leafOnly && result.length != configs.size())) {
            return false;
        }
        for (String[][] path : paths) {
            // Only stored paths of the same length are compared, so a prefix never matches a
            // deeper node.
            if (path.length != result.length) {
                continue;
            }
            boolean same = true;
            for (int i = 0; i < path.length && same; i++) {
                // Each step may match either the value or the text; e.g. a stored path [[a, A],
                // [b, B]] matches the selection [A, b].
                same = StringUtils.equals(path[i][0], result[i]) || StringUtils.equals(path[i][1], result[i]);
            }
            if (same) {
                return true;
            }
        }
        return false;
    }
}
