/*
 * Stand-in for the platform's licence object. The licence service is not available here:
 * this licence is neither of the accepted licence classes, so every licence check refuses.
 */
package com.fr.regist;

import com.fr.json.JSONObject;

public class License {

    public long signature() {
        return 0L;
    }

    public boolean isOnTrial() {
        return true;
    }

    public JSONObject getJSONObject() {
        return new JSONObject();
    }

    public int maxReportletLevel() {
        return 0;
    }

    public int maxDataConnectionLevel() {
        return 0;
    }

    public int maxConcurrencyLevel() {
        return 0;
    }

    public int maxDecisionUserLevel() {
        return 0;
    }

    public int maxMobileUserLevel() {
        return 0;
    }

    public String getMacAddress() {
        return "";
    }

    public String getUUID() {
        return "";
    }

    public String getAppName() {
        return "";
    }

    public String getAppContent() {
        return "";
    }
}
