/*
 * Write-mode result cell that holds its value itself and passes position, spans, parent links,
 * child box lists and result index to a CellBoxState built from its source box element. Values are
 * normalised on entry: blobs are read into memory, and array values are split into the array
 * formula and the current element. The two Excel import helpers extend the first left or up child
 * box with the neighbouring result cells covered by that child's template span.
 */
package com.fr.write.core.cal;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.cell.CellBehavior;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.CellBoxState;
import com.fr.report.core.cell.PageBoxCellElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;
import com.fr.write.cal.WriteArrayValue;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果
 */
public class BCE_WRITE extends AbstractWriteCellElement implements ResultCellElement2 {
    private static final long serialVersionUID = 1L;

    /**
     * Every getter and setter for column, row, spans, parents, children and result index reads or
     * writes this object.
     */
    protected CellBoxState bc;

    /**
     * Filled from a WriteArrayValue in setValue or directly by setArrayValue, and stays null for
     * other values.
     */
    private BaseFormula arrayValue;


    public BCE_WRITE(Object boxValue, CellBoxElement be) {
        setValue(boxValue);
        this.bc = new CellBoxState(be);
    }

    public BaseFormula getArrayFormula() {
        return arrayValue;
    }

    public void setArrayValue(BaseFormula arrayValue) {
        this.arrayValue = arrayValue;
    }

    public void setValue(Object valueObj) {
        // The blob's binary stream is read in full into a byte array and wrapped with the blob in
        // a BlobDelegate. If reading throws SQLException, the error is logged and the previous
        // value stays.
        if (valueObj instanceof Blob) {// blob特殊处理
            Blob blob = (Blob) valueObj;
            try {
                this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
            } catch (SQLException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else if (valueObj instanceof WriteArrayValue) {
            // The real value becomes the array formula, and only the current value is stored as
            // the cell value.
            WriteArrayValue writeArrayValue = (WriteArrayValue) valueObj;
            this.arrayValue = writeArrayValue.getRealValue();
            this.value = writeArrayValue.getCurrValue();
        } else {
            this.value = valueObj;
        }
    }

    @Override
    public CellBoxElement getBeFrom() {
        return this.bc.getBe();
    }

    @Override
    public void setBeFrom(CellBoxElement be) {
        this.bc.setBe(be);
    }

    @Override
    public void addLeftSonBe(CellBoxElement sonBE) {
        this.bc.addLeftSonBe(sonBE);
    }

    @Override
    public List getLeftSonBes() {
        return this.bc.getLeftSonBes();
    }

    @Override
    public void setLeftSonBe(List sonBEs) {
        this.bc.setLeftSonBes(sonBEs);
    }

    public void addUpSonBe(CellBoxElement sonBE) {
        this.bc.addUpSonBe(sonBE);
    }

    public List getUpSonBes() {
        return this.bc.getUpSonBes();
    }

    @Override
    public CellBehavior getLeftPE() {
        return this.bc.getLeftPE();
    }

    @Override
    public CellBehavior getUpPE() {
        return this.bc.getUpPE();
    }

    @Override
    public ColumnRow getColumnRowFrom() {
        return this.bc.getColumnRow();
    }

    /**
     * A single result cell is its own and only result, so the list always has exactly this one
     * element.
     */
    @Override
    public List<ResultCellElement2> getResultBoxCE() {
        List<ResultCellElement2> cl = new ArrayList<ResultCellElement2>();

        cl.add(this);

        return cl;
    }

    // 自己的列
    @Override
    public int getColumn() {
        return this.bc.getColumn();
    }

    @Override
    public void setColumn(int column) {
        this.bc.setColumn(column);
    }

    @Override
    public int getColumnSpan() {
        return this.bc.getColumnSpan();
    }

    @Override
    public void setColumnSpan(int columnSpan) {
        this.bc.setColumnSpan(columnSpan);
    }

    // 自己的行
    @Override
    public int getRow() {
        return this.bc.getRow();
    }

    @Override
    public void setRow(int row) {
        this.bc.setRow(row);
    }

    @Override
    public int getRowSpan() {
        return this.bc.getRowSpan();
    }

    @Override
    public void setRowSpan(int rowSpan) {
        this.bc.setRowSpan(rowSpan);
    }

    public void mark_result_index(int idx) {
        this.bc.setResultIndex(idx);
    }

    public int get_result_index() {
        return this.bc.getResultIndex();
    }

    // 单元格的值的公式
    public Object getBoxValueFormula() {
        return this.bc.getBoxValue();
    }

    /**
     * Takes the first left child box and reads the row span of its template cell. It then adds the
     * result cells at (i + 1, j + k) for k from 1 to span - 1. For example, a span of 3 adds (i +
     * 1, j + 1) and (i + 1, j + 2), and a span of 1 adds none. ce must be a BCE_WRITE.
     */
    public void doExcelImportWithLeftSon(ResultECReport rs, CellElement ce, int i, int j, int type) {
        // 拿到左儿子的结果类
        List leftSonList = ((BCE_WRITE) ce).getLeftSonBes();
        if (!leftSonList.isEmpty()) {
            BE_WRITE be = (BE_WRITE) leftSonList.get(0);
            int row_span = be.get_ce_from().getRowSpan();
            for (int k = 1; k < row_span; k++) {
                be.add_ce_array((ResultCellElement2) rs.getCellElement(i + 1, j + k));
            }
        }
    }

    /**
     * Mirrors the left-child case, but uses the first up child and its template column span. For
     * example, a span of 2 adds only the cell at (i + 1, j + 1).
     */
    public void doExcelImportWithUpSon(ResultECReport rs, CellElement ce, int i, int j, int type) {
        // 拿到上儿子的结果类
        List upSonList = ((BCE_WRITE) ce).getUpSonBes();
        if (!upSonList.isEmpty()) {
            BE_WRITE be = (BE_WRITE) upSonList.get(0);
            int col_span = be.get_ce_from().getColumnSpan();
            for (int k = 1; k < col_span; k++) {
                be.add_ce_array((ResultCellElement2) rs.getCellElement(i + k, j + 1));
            }
        }
    }

    public boolean isWrite() {
        return true;
    }

    // 调试用的
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CE:").append(this.getColumnRowFrom()).append("<").append(this.hashCode()).append(">");
        return sb.toString();
    }

    /**
     * Both clone methods give the copy its own CellBoxState from bc.clone(). Without this, the
     * copy would share the reference that super.clone() copies, and changes to its row, column or
     * child boxes would also change the original.
     */
    public Object lightClone() throws CloneNotSupportedException {
        BCE_WRITE rce = (BCE_WRITE) super.clone();
        rce.bc = (CellBoxState) this.bc.clone();

        return rce;
    }

     public Object clone() throws CloneNotSupportedException {
         BCE_WRITE rce = (BCE_WRITE) super.clone();
         rce.bc = (CellBoxState) this.bc.clone();

         return rce;
     }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any other object is equal only if it is a PageBoxCellElement with the same hash code.
        return obj instanceof PageBoxCellElement && ((PageBoxCellElement) obj).hashCode() == this.hashCode();
    }

    @Override
    public int[] getRows() {
        return new int[0];
    }

    @Override
    public boolean isExtend() {
        return false;
    }

	public CellExpandAttr getCellExpandAttr(){
		// Reads the expand attribute from the template cell behind the source box element.
		return getBeFrom().get_ce_from().getCellExpandAttr();
	}

}
