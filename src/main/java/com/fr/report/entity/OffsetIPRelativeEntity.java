/*
 * A row of the FINE_OFFSET_IP_RELATIVE table, holding its id, the id of a print offset and the IP
 * it applies to, with constants naming the columns. Only id can change after construction.
 */
package com.fr.report.entity;

/**
 * 一个客户端IP关联到另一个IP保存的打印偏移(offsetId是那条打印偏移的id).
 */
public class OffsetIPRelativeEntity {

    public static final String TABLE_NAME = "FINE_OFFSET_IP_RELATIVE";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_OFFSET_ID = "offsetId";
    public static final String COLUMN_IP = "ip";

    private String id;
    private String offsetId;
    private String ip;

    public OffsetIPRelativeEntity() {
    }

    public OffsetIPRelativeEntity(String id, String offsetId, String ip) {
        this.id = id;
        this.offsetId = offsetId;
        this.ip = ip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOffsetId() {
        return offsetId;
    }

    public String getIp() {
        return ip;
    }
}
