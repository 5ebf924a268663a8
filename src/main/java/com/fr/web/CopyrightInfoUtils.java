package com.fr.web;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The copyright line a report page shows: the application name and text of the licence.
 */
public class CopyrightInfoUtils {

    private CopyrightInfoUtils() {
    }

    public static JSONObject createJSONConfig(HttpServletRequest req) throws JSONException {
        License license = FRCoreContext.getLicense();
        String name = license == null ? null : license.getAppName();
        String content = license == null ? null : license.getAppContent();
        // Hidden only when both are empty or absent, and no licence counts the same; one of them
        // is enough to show, and the other is then put as it is.
        if (StringUtils.isEmpty(name) && StringUtils.isEmpty(content)) {
            return createEmptyCopyright();
        }
        JSONObject jo = JSONObject.create();
        jo.put("show", true).put("name", name).put("content", content);
        return jo;
    }

    public static JSONObject createEmptyCopyright() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("show", false);
        return jo;
    }
}
