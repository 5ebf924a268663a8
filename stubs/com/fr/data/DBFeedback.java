// Stand-in for the maker's DB feedback: the values of the rows a submit wrote, for the
// page's callback.
package com.fr.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBFeedback implements Serializable {

    private List<Map> feedbackList = new ArrayList<Map>();

    public void addFeedbackMap(Map map) {
        if (map != null) {
            feedbackList.add(map);
        }
    }

    /**
     * Takes over the rows of another feedback.
     */
    public void addFeedback(DBFeedback feedback) {
        if (feedback != null && feedback != this) {
            feedbackList.addAll(feedback.feedbackList);
        }
    }

    public int getFeedbackCount() {
        return feedbackList.size();
    }

    public Map getFeedback(int i) {
        return feedbackList.get(i);
    }

    /**
     * [{column: value, ...}, ...], one object per row.
     */
    public JSONArray toJSON() throws Exception {
        JSONArray ja = new JSONArray();
        for (Map map : feedbackList) {
            JSONObject jo = new JSONObject();
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                jo.put(String.valueOf(e.getKey()), e.getValue());
            }
            ja.put(jo);
        }
        return ja;
    }
}
