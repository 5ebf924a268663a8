package com.fr.report.web.button.form;

import com.fr.cache.list.IntList;
import com.fr.form.ui.Button;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * Cell button that folds and unfolds a tree node. Its list holds -1 followed by the rows of the
 * node's children, or another first value followed by their columns.
 */
public class TreeNodeToggleButton extends Button {

    private IntList relativeIndexList;

    public IntList getRelativeIndexList() {
        return relativeIndexList;
    }

    public void setRelativeIndexList(IntList relativeIndexList) {
        this.relativeIndexList = relativeIndexList;
    }

    @Override
    public String getXType() {
        return "treenode";
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // At least two entries are needed, because the first is only a marker; a list of one adds
        // no key at all.
        if (relativeIndexList != null && relativeIndexList.size() > 1) {
            JSONArray indexes = new JSONArray();
            for (int i = 1; i < relativeIndexList.size(); i++) {
                indexes.put(relativeIndexList.get(i));
            }
            // A first value of -1 means rows and any other value means columns. For example, [-1,
            // 4, 5] puts rows [4, 5] and [0, 2] puts columns [2].
            jo.put(relativeIndexList.get(0) == -1 ? "rows" : "columns", indexes);
        }
        return jo;
    }
}
