/*
 * Holds two arrays of cells, one for the main expanding direction and one for the opposite
 * direction; both are stored as given, not copied.
 */
package com.fr.io.importer;

import com.fr.report.cell.CellElement;

/**
 * 导入Excel到填报报表时, 扩展方向不确定的区域: 主扩展的格子, 以及另一方向上的格子.
 */
public class ExcelImportUncertainRect {

    private final CellElement[] uncertainRect;
    private final CellElement[] oppoUncertainRect;

    public ExcelImportUncertainRect() {
        this(new CellElement[0], new CellElement[0]);
    }

    public ExcelImportUncertainRect(CellElement[] uncertainRect, CellElement[] oppoUncertainRect) {
        // A null array becomes an empty one, so the getters never return null.
        this.uncertainRect = uncertainRect == null ? new CellElement[0] : uncertainRect;
        this.oppoUncertainRect = oppoUncertainRect == null ? new CellElement[0] : oppoUncertainRect;
    }

    public CellElement[] getUncertainRect() {
        return uncertainRect;
    }

    public CellElement[] getOppoUncertainRect() {
        return oppoUncertainRect;
    }
}
