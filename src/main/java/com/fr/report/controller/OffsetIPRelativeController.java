package com.fr.report.controller;

import com.fr.report.entity.OffsetIPRelativeEntity;
import java.util.Iterator;

public class OffsetIPRelativeController {

    public Iterator<OffsetIPRelativeEntity> find(String string, String string2) {
        return null;
    }

    public boolean saveOrUpdate(OffsetIPRelativeEntity offsetIPRelativeEntity) {
        return false;
    }
}
