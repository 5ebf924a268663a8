/*
 * A plain holder for one stash row whose constant names serve as the table and column names in the
 * DAO's SQL and as the keys of its JSON form, so toJson and parseJson carry the same four fields.
 */
package com.fr.report.write.entity;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 暂存的填报数据: 哪个用户在哪张模板上填了什么(结果sheet解析出的JSON文本).
 */
public class WriteStashEntity {

    /**
     * Changing any of these changes both the SQL and the JSON keys, so rows or JSON stored under
     * the old names would no longer be found.
     */
    public static final String TABLE_NAME = "FINE_WRITE_STASH";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_TPL_PATH = "tplPath";
    public static final String COLUMN_DATA = "data";

    private String id;
    private String username;
    private String tplPath;
    private String data;

    public WriteStashEntity() {
    }

    public WriteStashEntity(String id, String username, String tplPath, String data) {
        this.id = id;
        this.username = username;
        this.tplPath = tplPath;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTplPath() {
        return tplPath;
    }

    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(COLUMN_ID, id);
        jo.put(COLUMN_USERNAME, username);
        jo.put(COLUMN_TPL_PATH, tplPath);
        jo.put(COLUMN_DATA, data);
        return jo;
    }

    public WriteStashEntity parseJson(JSONObject jo) {
        // A null object leaves the entity as it was; either way this is returned for chaining.
        if (jo != null) {
            // Every field is overwritten: a key missing from jo leaves that field null, not its
            // previous value.
            this.id = jo.optString(COLUMN_ID, null);
            this.username = jo.optString(COLUMN_USERNAME, null);
            this.tplPath = jo.optString(COLUMN_TPL_PATH, null);
            this.data = jo.optString(COLUMN_DATA, null);
        }
        return this;
    }
}
