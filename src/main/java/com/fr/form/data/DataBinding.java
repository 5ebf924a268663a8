/*
 * Holds a dataset name and a column name and converts the pair to and from its JSON text.
 */
package com.fr.form.data;

import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

/**
 * 控件值绑定到数据集的某一列: 数据集名和列名, 文本形式为 {"dsname":"...","key":"..."}.
 */
public class DataBinding {

    private String dataSourceName;
    private String dataBindingKey;

    public DataBinding() {
    }

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * 由文本形式还原, 文本不是绑定时返回null
     */
    public static DataBinding String2DataBinding(String text) {
        // Blank text gives null before any parsing; text that is not valid JSON is logged and also
        // gives null.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(text);
            // A missing key leaves its field null, so text with only dsname gives a binding that
            // fails validate.
            return new DataBinding(jo.optString("dsname", null), jo.optString("key", null));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataBindingKey() {
        return dataBindingKey;
    }

    public void setDataBindingKey(String dataBindingKey) {
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * 数据集名和列名都有才是有效的绑定
     */
    public boolean validate() {
        return StringUtils.isNotEmpty(dataSourceName) && StringUtils.isNotEmpty(dataBindingKey);
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding
                && StringUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && StringUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    /**
     * Hashes the JSON text, so equal bindings hash alike, and a null field hashes the same as an
     * empty one.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        JSONObject jo = new JSONObject();
        // Null fields are written as empty strings, so a binding from the no-argument constructor
        // prints both keys with empty values and reads back with empty, not null, fields.
        jo.put("dsname", dataSourceName == null ? "" : dataSourceName);
        jo.put("key", dataBindingKey == null ? "" : dataBindingKey);
        return jo.toString();
    }
}
