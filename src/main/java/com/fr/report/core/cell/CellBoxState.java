/*
 * Holds the layout state of one result cell: column, row, row and column spans packed into a
 * single int, its 1-based result index, and a link to the CellBoxElement that produced it. It also
 * keeps the boxes that hang to its left and below it; the left sons are stored as a single object
 * until a second arrives, and only then as a list. Cloning copies both son lists, so a copy can
 * gain sons without changing the original. Loading the class runs the same signature and license
 * checks as the other box classes.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellBoxState implements FCloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Row span sits in the bits from bit 11 upward and column span in the low 11 bits; for row
     * span 2 and column span 3 the packed value is 2<<11 | 3 = 4099.
     */
    private static final int ROW_SPAN_SHIFT = 11;
    /**
     * 列跨度的掩码0x7FF/2047
     */
    private static final int SPAN_MASK = 0x07ff;
    /**
     * Keeps bits 11 to 30, that is the row span, and clears the column span bits and the sign bit.
     */
    private static final int SPAN_CLEAR_MASK = 0x7fffF800;

    /**
     * 列
     */
    private int column;
    /**
     * 行
     */
    private int row;
    /**
     * 行列合并信息
     * 所有的值都只可能是非负的(>=0)
     * 高位行跨度(rowSpan),低11位列跨度(colSpan)
     */
    private int packedSpan = 0x00000000;
    /**
     * Transient, so it is null after deserialization until setBe is called; the accessors that go
     * through it need it to be set.
     */
    transient CellBoxElement cellBe;
    /**
     * Written through mark_result_index, which CellBoxElement numbers starting from 1.
     */
    int resultIndex;
    private Object leftSonBes = null;
    private List upSonBes = null;

    static {
        // Either check throwing fails class initialization; the signature check runs first.
        checkSignature();
        checkLicense();
    }

    public CellBoxState(CellBoxElement be) {
        this.cellBe = be;
    }

    public CellBoxElement getBe() {
        return cellBe;
    }

    public void setBe(CellBoxElement cellBe) {
        this.cellBe = cellBe;
    }

    public CellBehavior getLeftPE() {
        return this.cellBe.getLeftPE();
    }

    public CellBehavior getUpPE() {
        return this.cellBe.getUpPE();
    }

    public ColumnRow getColumnRow() {
        return cellBe.getColumnRowFrom();
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumnSpan() {
        // For 4099 this gives 4099 & 2047 = 3.
        return packedSpan & SPAN_MASK;
    }

    public void setColumnSpan(int colSpan) {
        checkNonNegative(colSpan);
        // Only values from 0 to 2047 fit; the value is OR-ed in without masking.
        this.packedSpan &= SPAN_CLEAR_MASK;
        this.packedSpan |= colSpan;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        checkNonNegative(row);
        this.row = row;
    }

    public int getRowSpan() {
        // For 4099 this gives 4099 >> 11 = 2; the sign bit is never set, so the shift never yields
        // a negative span.
        return packedSpan >> ROW_SPAN_SHIFT;
    }

    public void setRowSpan(int rowSpan) {
        checkNonNegative(rowSpan);
        // Keeps the column span and replaces the row span; values from 0 up to 2^20-1 fit above
        // the 11 column bits.
        this.packedSpan &= SPAN_MASK;
        this.packedSpan |= rowSpan << ROW_SPAN_SHIFT;
    }

    public void setResultIndex(int index) {
        resultIndex = index;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    public Object getBoxValue() {
        return cellBe.get_ce_from().getValue();
    }

    private void checkNonNegative(int te) {
        if (te < 0) {
            throw new IllegalArgumentException("Argument must >= 0 , but is " + te);
        }
    }

    public void addLeftSonBe(CellBoxElement leftSon) {
        // 如果当前是空的,那么添加进来的是单独的元素
        if (leftSonBes == null) {
            // The first left son is stored alone, so most cells avoid allocating a list.
            leftSonBes = leftSon;
            return;
        }
        // 如果当前是一个list
        if ((leftSonBes instanceof List)) {
            ((List) leftSonBes).add(leftSon);
        } else {
            // 如果当前只有一个元素,那么使用List装载
            List list = new ArrayList(2);
            // A second son turns the single reference into a list holding both, in order of
            // arrival.
            list.add(leftSonBes);
            list.add(leftSon);
            leftSonBes = list;
        }
    }

    public List getLeftSonBes() {
        if (leftSonBes == null) {
            // Callers always get a read-only list: empty when none is held, a one-element copy for
            // a single son, otherwise a read-only view of the live list that shows later
            // additions.
            return Collections.EMPTY_LIST;
        } else if (!(leftSonBes instanceof List)) {
            ArrayList list = new ArrayList(1);
            list.add(leftSonBes);
            return Collections.unmodifiableList(list);
        } else {
            return Collections.unmodifiableList((List) leftSonBes);
        }
    }

    /**
     * The sons expanded below this box (fill-in reports add them as rows are appended).
     */
    public void addUpSonBe(CellBoxElement upSon) {
        // Created on the first up son.
        if (upSonBes == null) {
            upSonBes = new ArrayList(2);
        }
        upSonBes.add(upSon);
    }

    public List getUpSonBes() {
        return upSonBes == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(upSonBes);
    }

    // 空实现,不做任何处理
    public void clearSonBe(CellBoxElement toClear) {

    }

    /**
     * @return 始终返回空列表
     */
    public List getEmptySonBes() {
        return Collections.emptyList();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CellBoxState cloned = (CellBoxState) super.clone();
        // Only the list forms are copied; a single left son is shared by reference, which is
        // harmless because adding another son replaces the field rather than changing that object.
        if (leftSonBes instanceof List) {
            cloned.leftSonBes = new ArrayList((List) leftSonBes);
        }
        if (upSonBes != null) {
            cloned.upSonBes = new ArrayList(upSonBes);
        }
        return cloned;
    }

    public void setLeftSonBes(List leftSonBes) {
        // The given list is adopted, not copied, so later addLeftSonBe calls append to the
        // caller's list; null brings back the empty state.
        this.leftSonBes = leftSonBes;
    }

    /**
     * Recursive square-and-multiply for a^b mod c; 3^4 mod 5 gives 9%5=4, then 16%5=1.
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
        // The license class must be exactly one of the two loaded entity classes, and its
        // transformed signature must match the current seconds under a fixed modulus.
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
     * The signature method must be native, and its transformed value must match the current time
     * in ten-second units modulo 10000.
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
