package com.fr.report.core.cell;

import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import java.util.List;

public class RelationEntry {

    public Object getSource() {
        return null;
    }

    public List<RelationElem> getRelationElems() {
        return null;
    }

    public void addRelationElem(CellElement cellElement, int i) {
    }
}
