package com.fr.report.mobile;

import com.fr.json.JSONObject;

public class ElementCaseMobileAttr {

    public void createJSONConfig(JSONObject jSONObject) {
    }
}
