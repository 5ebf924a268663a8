package com.fr.report.entity;

public class PrintOffsetEntity {

    public PrintOffsetEntity(String string, String string2, float[] floats, String string3, String string4) {
    }

    public String getIp() {
        return null;
    }

    public String getOffsetX() {
        return null;
    }

    public String getOffsetY() {
        return null;
    }

    public boolean getCptName() {
        return false;
    }

    public String getId() {
        return null;
    }

    public void setId(Object object) {
    }

    public PrintOffsetEntity() {
    }
}
