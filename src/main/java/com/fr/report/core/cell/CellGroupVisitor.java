package com.fr.report.core.cell;

import java.util.List;

public interface CellGroupVisitor {

    boolean visit(LayerCell layerCell, List list, int i);

    public static class LayerCell {
    }

    boolean visit(LayerCell cellPosition, List columns, int rowCount);
}
