package com.fr.report.controller;

import com.fr.report.entity.PrintOffsetEntity;

public class PrintOffsetController {

    public void removeLocalSetting(String string, String string2, String string3) {
    }

    public void removeLinkSetting(String string, String string2, String string3) {
    }

    public boolean saveOrUpdate(PrintOffsetEntity printOffsetEntity) {
        return false;
    }
}
