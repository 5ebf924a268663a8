package com.fr.report.core.cell;

import java.util.List;

public class ResultBoxRelation {

    public ResultBoxRelation(List<ResultCellElement2> list) {
    }
}
