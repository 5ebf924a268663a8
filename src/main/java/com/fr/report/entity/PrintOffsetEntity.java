/*
 * A row of the FINE_PRINT_OFFSET table: the IP, its horizontal and vertical print offsets kept as
 * text, the report name and a sign, with constants naming the columns. Apart from id, every field
 * is set only by a constructor.
 */
package com.fr.report.entity;

/**
 * 一个客户端IP保存的打印偏移: 对全部报表(cptName为空)或对某张报表, sign说明是哪一种.
 */
public class PrintOffsetEntity {

    public static final String TABLE_NAME = "FINE_PRINT_OFFSET";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IP = "ip";
    public static final String COLUMN_OFFSET_X = "offsetX";
    public static final String COLUMN_OFFSET_Y = "offsetY";
    public static final String COLUMN_CPT_NAME = "cptName";
    public static final String COLUMN_SIGN = "sign";

    private String id;
    private String ip;
    private String offsetX;
    private String offsetY;
    private String cptName;
    private String sign;

    /**
     * Leaves every field null.
     */
    public PrintOffsetEntity() {
    }

    /**
     * @param offset 横向和纵向的偏移
     */
    public PrintOffsetEntity(String id, String ip, float[] offset, String cptName, String sign) {
        // Reads offset[0] as x and offset[1] as y, so the array needs at least two entries; for
        // example {1.5f, -2.0f} gives "1.5" and "-2.0".
        this(id, ip, String.valueOf(offset[0]), String.valueOf(offset[1]), cptName, sign);
    }

    public PrintOffsetEntity(String id, String ip, String offsetX, String offsetY, String cptName, String sign) {
        this.id = id;
        this.ip = ip;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.cptName = cptName;
        this.sign = sign;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public String getOffsetX() {
        return offsetX;
    }

    public String getOffsetY() {
        return offsetY;
    }

    public String getCptName() {
        return cptName;
    }

    public String getSign() {
        return sign;
    }
}
