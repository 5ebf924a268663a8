/*
 * Immutable description of one primary key column: its index, name, SQL name, type and value.
 */
package com.fr.write.config;

/**
 * 一个主键列的信息: 列下标, 列名, SQL中的列名, 列类型和键值.
 */
public class MajorKeyInfo {

    private int keyIndex;
    private String keyName;
    private String keySQLName;
    private int keyType;
    private Object keyValue;

    /**
     * Short form: the SQL name equals the key name and the type is 0.
     */
    public MajorKeyInfo(int keyIndex, String keyName, Object keyValue) {
        this(keyIndex, keyName, keyName, 0, keyValue);
    }

    public MajorKeyInfo(int keyIndex, String keyName, String keySQLName, int keyType, Object keyValue) {
        this.keyIndex = keyIndex;
        this.keyName = keyName;
        this.keySQLName = keySQLName;
        this.keyType = keyType;
        this.keyValue = keyValue;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeySQLName() {
        return keySQLName;
    }

    public int getKeyType() {
        return keyType;
    }

    public Object getKeyValue() {
        return keyValue;
    }

    /**
     * Prints in the form id=5, using only the name and the value.
     */
    public String toString() {
        return keyName + "=" + keyValue;
    }
}
