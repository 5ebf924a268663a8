package com.fr.report.core.cell;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowLocation;
import java.util.List;
import java.util.Map;

public class RangeResolver {

    public RangeResolver(ColumnRow columnRow, ColumnRowLocation columnRowLocation, ColumnRowLocation columnRowLocation2, Map map, List list, List list2) {
    }

    public List<ResultCellElement2> getCells() {
        return null;
    }

    public List<CellBoxElement> getResolvedCells() {
        return null;
    }

    public int getResultIndex() {
        return 0;
    }

    public RangeResolver resolve() {
        return null;
    }
}
