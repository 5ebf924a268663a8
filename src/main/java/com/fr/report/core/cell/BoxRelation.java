package com.fr.report.core.cell;

import java.util.Map;

public class BoxRelation {

    public Object refresh(CellBoxElement cellBoxElement, int i, ReportContext2 reportContext2, Map map) {
        return null;
    }
}
