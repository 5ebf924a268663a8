/*
 * Write-mode result cell that carries the row indices it covers and reports itself as extended,
 * while BCE_WRITE returns an empty row array.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.RowsExtendable;

/**
 * 其实这就是BCE的复制
 */
public class BCE_Extend_WRITE extends BCE_WRITE implements RowsExtendable {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so Java serialization skips it and it is null after deserialization.
     */
    transient int[] rows; // 对应多个单元格的情况

    public BCE_Extend_WRITE(int[] rows, Object boxValue, CellBoxElement be) {
        super(boxValue, be);

        this.rows = rows;
    }

    // 得到所有的行
    public int[] getRows() {
        return this.rows;
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }

    public boolean isExtend() {
        return true;
    }
}
