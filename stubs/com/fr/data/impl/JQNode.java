// Stand-in for the maker's tree node JSON: the nodes a tree widget shows, as the JSON the page reads.
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A flat node: {"id", "value" (actual value), "text" (shown value), "isParent"}.
 */
public class JQNode {

    public enum CheckStatus {
        NOCHECK, CHECKED, HALFCHECKED
    }

    private final String id;
    private final String value;
    private final String text;
    private final boolean hasChildren;

    public JQNode(String id, String value, String text, boolean hasChildren) {
        this.id = id;
        this.value = value;
        this.text = text;
        this.hasChildren = hasChildren;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("value", value);
        jo.put("text", text);
        jo.put("isParent", hasChildren);
        return jo;
    }

    public static JSONArray toJSONArray(List list) throws JSONException {
        JSONArray ja = new JSONArray();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof JQNode) {
                    ja.put(((JQNode) o).toJSONObject());
                } else if (o instanceof QNode) {
                    ja.put(((QNode) o).toJSONObject(false));
                }
            }
        }
        return ja;
    }

    /**
     * Identity of an entry under a parent, used to drop repeated entries.
     */
    public static class Node {

        private final String parentId;
        private final Dictionary.MV mv;

        public Node(String parentId, Dictionary.MV mv) {
            this.parentId = parentId;
            this.mv = mv;
        }

        public boolean equals(Object o) {
            return o instanceof Node && Objects.equals(parentId, ((Node) o).parentId) && Objects.equals(mv, ((Node) o).mv);
        }

        public int hashCode() {
            return Objects.hash(parentId, mv);
        }
    }

    /**
     * A node of a whole tree: it knows its parent's id and holds its children.
     */
    public static class QNode {

        private final String id;
        private final String parentID;
        private final String value;
        private final String text;
        private final boolean multipleSelection;
        private CheckStatus checkStatus;
        private boolean expand;
        private final boolean hasChildren;
        private final List<QNode> children = new ArrayList<QNode>();

        public QNode(String id, String parentID, String value, String text, boolean multipleSelection,
                     CheckStatus checkStatus, boolean expand, boolean hasChildren) {
            this.id = id;
            this.parentID = parentID;
            this.value = value;
            this.text = text;
            this.multipleSelection = multipleSelection;
            this.checkStatus = checkStatus;
            this.expand = expand;
            this.hasChildren = hasChildren;
        }

        public QNode(String id, String parentID, String value, String text, boolean multipleSelection,
                     boolean expand, boolean hasChildren) {
            this(id, parentID, value, text, multipleSelection, CheckStatus.NOCHECK, expand, hasChildren);
        }

        public String getID() {
            return id;
        }

        public String getParentID() {
            return parentID;
        }

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public CheckStatus getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(CheckStatus checkStatus) {
            this.checkStatus = checkStatus;
        }

        public void addChild(QNode child) {
            if (child != null && !children.contains(child)) {
                children.add(child);
            }
        }

        public List<QNode> getChildren() {
            return children;
        }

        public boolean isParent() {
            return hasChildren || !children.isEmpty();
        }

        JSONObject toJSONObject(boolean ajax) throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("id", id);
            jo.put("pId", parentID);
            jo.put("value", value);
            jo.put("text", text);
            jo.put("isParent", isParent());
            jo.put("open", expand);
            if (multipleSelection) {
                jo.put("checked", checkStatus == CheckStatus.CHECKED);
                jo.put("halfCheck", checkStatus == CheckStatus.HALFCHECKED);
            }
            if (!children.isEmpty() && !(ajax && !expand)) {
                JSONArray ja = new JSONArray();
                for (QNode child : children) {
                    ja.put(child.toJSONObject(ajax));
                }
                jo.put("children", ja);
            }
            return jo;
        }

        public static JSONArray createTreeNode(List list) throws JSONException {
            return createTreeNode(list, false);
        }

        /**
         * The tree of the nodes as nested JSON: the nodes whose parent is not in the list are the
         * roots, in list order. In ajax mode the children of a collapsed node are left for later.
         */
        public static JSONArray createTreeNode(List list, boolean ajax) throws JSONException {
            Map<String, QNode> byId = new LinkedHashMap<String, QNode>();
            for (Object o : list) {
                QNode n = (QNode) o;
                byId.put(n.id, n);
            }
            List<QNode> roots = new ArrayList<QNode>();
            for (Object o : list) {
                QNode n = (QNode) o;
                QNode parent = byId.get(n.parentID);
                if (parent == null || parent == n) {
                    roots.add(n);
                } else {
                    parent.addChild(n);
                }
            }
            JSONArray ja = new JSONArray();
            for (QNode root : roots) {
                ja.put(root.toJSONObject(ajax));
            }
            return ja;
        }
    }
}
