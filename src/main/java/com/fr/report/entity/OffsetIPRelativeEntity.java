package com.fr.report.entity;

public class OffsetIPRelativeEntity {

    public String getId() {
        return null;
    }

    public OffsetIPRelativeEntity(String string, String string2, String string3) {
    }

    public OffsetIPRelativeEntity() {
    }
}
