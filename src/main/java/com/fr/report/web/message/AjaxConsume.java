package com.fr.report.web.message;

import com.fr.json.JSONObject;

/**
 * How long an ajax request of a session took in the browser, as the metric records it.
 */
public class AjaxConsume {

    private final String sessionID;
    private final long startTime;
    private final long duration;

    public AjaxConsume(String sessionID, long startTime, long duration) {
        this.sessionID = sessionID;
        this.startTime = startTime;
        this.duration = duration;
    }

    /**
     * The record the metric keeps.
     */
    public JSONObject transfer() {
        JSONObject jo = JSONObject.create();
        // The metric reads these field names and the type ajax; startTime and duration are passed
        // on as given, with no unit conversion.
        jo.put("type", "ajax").put("sessionID", sessionID).put("startTime", startTime).put("duration", duration);
        return jo;
    }
}
