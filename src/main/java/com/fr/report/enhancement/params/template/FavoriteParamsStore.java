package com.fr.report.enhancement.params.template;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户为模板收藏的参数组合: (用户, 模板) -> 名字 -> 参数.
 */
class FavoriteParamsStore {

    private static final Map<String, Map<String, JSONObject>> FAVORITES = new LinkedHashMap<String, Map<String, JSONObject>>();

    private FavoriteParamsStore() {
    }

    private static String key(String user, String template) {
        return user + '\u0000' + template;
    }

    static synchronized void save(String user, String template, String name, JSONObject params) {
        Map<String, JSONObject> map = FAVORITES.get(key(user, template));
        if (map == null) {
            map = new LinkedHashMap<String, JSONObject>();
            FAVORITES.put(key(user, template), map);
        }
        map.put(name, params);
    }

    static synchronized void remove(String user, String template, String name) {
        Map<String, JSONObject> map = FAVORITES.get(key(user, template));
        if (map != null) {
            map.remove(name);
        }
    }

    static synchronized JSONArray query(String user, String template) {
        JSONArray array = new JSONArray();
        Map<String, JSONObject> map = FAVORITES.get(key(user, template));
        if (map != null) {
            for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
                JSONObject jo = new JSONObject();
                jo.put("name", entry.getKey());
                jo.put("params", entry.getValue());
                array.put(jo);
            }
        }
        return array;
    }
}
