// Stand-in for the maker's stable library (com.fr.stable.core.NodeVisitor): written from this project's callers.
package com.fr.stable.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the JSON of page nodes (charts, widgets that need caching ...) by reference point. */
public class NodeVisitor {

    private final Map<String, List<JSONObject>> nodes = new LinkedHashMap<String, List<JSONObject>>();

    public void visit(String referpoint, JSONObject jo) {
        if (referpoint == null || jo == null) {
            return;
        }
        List<JSONObject> list = nodes.get(referpoint);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            nodes.put(referpoint, list);
        }
        list.add(jo);
    }

    /** The nodes visited under the reference point, in visit order. */
    public JSONArray findsToJSONArray(String referpoint) {
        JSONArray ja = new JSONArray();
        List<JSONObject> list = nodes.get(referpoint);
        if (list != null) {
            for (JSONObject jo : list) {
                ja.put(jo);
            }
        }
        return ja;
    }
}
