/*
 * Implements a result cell that box expansion produces from a value and the CellBoxElement it came
 * from. Position, spans, result index, parents and left sons all live in a CellBoxState, and this
 * class forwards to it. A Blob value is read into memory when the cell is built. The cell is
 * read-only: it is not writable, has no present, is not extended and has no rows. Loading the
 * class runs the signature and license checks.
 */
package com.fr.report.core.cell;

import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PageBoxCellElement extends AbstractPageCellElement implements ResultCellElement2 {

    private static final long serialVersionUID = 1L;

    /**
     * 此CE的相关状态描述信息
     */
    private CellBoxState cellBeState;

    static {
        // A failed check leaves the class unusable, because its static initialization throws.
        checkSignature();
        checkLicense();
    }

    PageBoxCellElement(Object val, CellBoxElement be) {
        // Blob contents are read fully at construction and kept in a BlobDelegate together with
        // the Blob, so later reads do not depend on the database.
        if (val instanceof Blob) {
            Blob blob = (Blob) val;
            byte[] bytes = null;
            try {
                bytes = Utils.inputStream2Bytes(blob.getBinaryStream());
                this.value = new BlobDelegate(blob, bytes);
            } catch (SQLException e) {
                // On SQLException the error is logged and no value is assigned.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else {
            this.value = val;
        }
        // Every cell gets its own state object bound to the producing box.
        cellBeState = new CellBoxState(be);
    }

    public CellBoxElement getBeFrom() {
        return cellBeState.getBe();
    }

    public void setBeFrom(CellBoxElement be) {
        cellBeState.setBe(be);
    }

    public CellBehavior getLeftPE() {
        return cellBeState.getLeftPE();
    }

    public CellBehavior getUpPE() {
        return cellBeState.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return cellBeState.getColumnRow();
    }

    /**
     * A cell's results are just the cell itself, in a new list on each call, so changing the
     * returned list never affects the cell.
     */
    public List<ResultCellElement2> getResultBoxCE() {
        // 将自身加入列表中返回
        List<ResultCellElement2> ceList = new ArrayList<ResultCellElement2>();
        ceList.add(this);
        return ceList;
    }

    public int getColumn() {
        return cellBeState.getColumn();
    }

    public void setColumn(int column) {
        cellBeState.setColumn(column);
    }

    public int getColumnSpan() {
        return cellBeState.getColumnSpan();
    }

    public void setColumnSpan(int span) {
        cellBeState.setColumnSpan(span);
    }

    public int getRow() {
        return cellBeState.getRow();
    }

    public void setRow(int row) {
        cellBeState.setRow(row);
    }

    public int getRowSpan() {
        return cellBeState.getRowSpan();
    }

    public void setRowSpan(int span) {
        cellBeState.setRowSpan(span);
    }

    // 对应结果BE的Index
    public void mark_result_index(int idx) {
        // Indexes given by CellBoxElement start from 1.
        cellBeState.setResultIndex(idx);
    }

    public int get_result_index() {
        return cellBeState.getResultIndex();
    }

    public Object getBoxValueFormula() {
        // Reads the template cell's value through the box, not this cell's calculated value.
        return cellBeState.getBoxValue();
    }

    public boolean isWrite() {
        return false;
    }

    public Present getPresent() {
        return null;
    }

    public void addLeftSonBe(CellBoxElement be) {
        cellBeState.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return cellBeState.getLeftSonBes();
    }

    public void setLeftSonBe(List leftSonBes) {
        cellBeState.setLeftSonBes(leftSonBes);
    }

    public String toString() {
        if (this.getBeFrom() == null) {
            return "CE:" + this.getColumn() + "," + this.getRow() + "<" + this.hashCode() + ">";
        } else {
            return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
        }
    }

    public Object lightClone() throws CloneNotSupportedException {
        PageBoxCellElement object = (PageBoxCellElement) super.clone();
        // The state is cloned too, so changing the copy's position, spans or son lists leaves the
        // original alone; the producing box is still shared.
        object.cellBeState = (CellBoxState) cellBeState.clone();
        return object;
    }

    @Override
    public boolean isExtend() {
        return false;
    }

    public int[] getRows() {
        return new int[0];
    }

    public CellExpandAttr getCellExpandAttr() {
        // Requires a producing box; getBeFrom returning null makes this call fail.
        return getBeFrom().get_ce_from().getCellExpandAttr();
    }

    /**
     * 判断是否相等
     *
     * @param obj 比较对象
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PageBoxCellElement) {
            PageBoxCellElement another = (PageBoxCellElement) obj;
            // Any two PageBoxCellElement objects with equal hashCode values compare equal.
            return another.hashCode() == this.hashCode();
        }
        return false;
    }

    /**
     * Square-and-multiply for a^b mod c; for example 3^4 mod 5: 3 squared gives 4, 4 squared gives
     * 1, so the result is 1.
     */
    private static long modPow(long a, long b, long c) {
        long a1 = a % c;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a1;
        } else if (b % 2 == 0) {
            return modPow((a1 * a1) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a1 * modPow(a1, b - 1, c)) % c;
        } else {
            return 0;
        }
    }

    private static void checkLicense() {
        // The license class must exactly match one of the two entity classes, and its transformed
        // signature must match the current seconds under a fixed modulus.
        License l = FRCoreContext.getLicense();
        Class fine = null, trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        Class cls = fine;
        if (l.getClass() != cls && l.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long signature = l.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * The signature method must be native, and its transformed value must match the current
     * ten-second count modulo 10000.
     */
    private static void checkSignature() {
        boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = method.getModifiers();
            isNative = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e1) {
            throw new RuntimeException(e1);
        }
        long time = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long mod = modPow(signature, 17690435, 26693207);
        if (!isNative || time != mod) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + mod + ",sign=" + signature + "}.");
        }
    }
}
