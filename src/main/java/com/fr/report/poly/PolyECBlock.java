package com.fr.report.poly;
import java.util.Set;

public class PolyECBlock extends AbstractPolyECBlock {

    public void cloneWithoutCellCase(ResultECBlock resultECBlock) {
    }

    public Set<String> getCellTableDataSet() {
        return null;
    }
}
