package com.fr.report.core.cell;

import java.util.List;

public class WriteRelation {

    public void addReferences(List list, int i) {
    }

    public void addReferrer(ResultCellElement2 resultCellElement2, int i) {
    }
}
