package com.fr.plugin.chart.multilayer.data;

import com.fr.data.util.function.DataFunction;
import com.fr.general.GeneralUtils;

import com.fr.base.chart.chartdata.ChartData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a multi-level pie: a tree whose root is named after the series. Each row is the
 * path of a leaf (one name per level) followed by its value; the values of rows with the same
 * path are summarised by the function. The categories are the names of the first level.
 */
public class VanChartMultiPieChartData implements ChartData {

    private final VanChartNode tree;

    public VanChartMultiPieChartData(String seriesName, String[][] rows, DataFunction function) {
        // The root is created at depth 0, so first-level names get depth 1.
        tree = new VanChartNode(seriesName, 0);
        Map<VanChartNode, DataFunction> leafFunctions = new LinkedHashMap<VanChartNode, DataFunction>();
        for (String[] row : rows) {
            // A row needs at least one name and a value. Null rows and shorter rows are skipped.
            if (row == null || row.length < 2) {
                continue;
            }
            VanChartNode node = tree;
            for (int i = 0; i < row.length - 1; i++) {
                // Rows that share a prefix share nodes: [A,B,5] and [A,C,3] give A with the
                // children B and C. If one path is a prefix of another, the shorter path's node
                // gains children, and its own value is then ignored by getNodeValue.
                node = node.getOrAddChild(row[i]);
            }
            // VanChartNode does not override equals, so leaves are keyed by identity. Repeated
            // paths therefore add to one function: with a sum, [A,B,5] and [A,B,3] give 8.
            DataFunction leafFunction = leafFunctions.get(node);
            if (leafFunction == null) {
                // Each leaf gets its own reset copy, so the running state of one leaf never leaks
                // into another.
                leafFunction = cloneOf(function);
                leafFunctions.put(node, leafFunction);
            }
            // A value that is not numeric is skipped, but its leaf still exists.
            Number value = GeneralUtils.objectToNumberReturnNull(row[row.length - 1]);
            if (value != null) {
                leafFunction.addData(value);
            }
        }
        for (Map.Entry<VanChartNode, DataFunction> entry : leafFunctions.entrySet()) {
            Object result = entry.getValue().getResult();
            Number value = result == null ? null : GeneralUtils.objectToNumberReturnNull(result);
            // A leaf whose function gives no number is marked as a null node, with a null value.
            entry.getKey().setNodeValue(value);
            entry.getKey().setNullNode(value == null);
        }
    }

    private static DataFunction cloneOf(DataFunction function) {
        try {
            DataFunction copy = (DataFunction) function.clone();
            copy.reset();
            return copy;
        } catch (CloneNotSupportedException e) {
            // A function that cannot be cloned is an error rather than a skipped leaf.
            throw new IllegalStateException(e);
        }
    }

    public VanChartNode getTree() {
        return tree;
    }

    private List<Object> categories() {
        List<Object> names = new ArrayList<Object>();
        for (VanChartNode node : tree.getChildNodeList()) {
            names.add(node.getNodeID());
        }
        return names;
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        // The list is rebuilt on every call; the index must be below getCategoryLabelCount.
        return categories().get(index);
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return categories().get(index);
    }

    @Override
    public int getCategoryLabelCount() {
        return tree.getChildNodeList().size();
    }
}
