/*
 * Resolves a cell reference such as A1, or an area such as A1:B2, against the element case held by
 * the calculator. getVariable fetches the case stored under ElementCase.KEY and passes the parsed
 * range to resolveColumnRowRange, which returns a single cell or an FArray of cells. The static
 * initializer runs the same FineAssist and license checks as SheetUtils, and a failure there stops
 * the class from initializing.
 */
package com.fr.report.core;

import com.fr.general.FArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * :A1/:A1:B2 取到A1单元格或者A1:B2区域的计算
 */
public class SimpleColumnRowNameSpace extends AbstractNameSpace {

    static {
        verifyFineAssist();
        checkLicenseSignature();
    }

    /**
     * 解析
     *
     * @param columnRowRange 范围表达式:COLUMNROW8 或者 COLUMNROW7:COLUMNROW10
     *                       如果只是一个单元格，则其范围的to为null
     * @param ec             当前模板
     * @return 结果
     */
    public static Object resolveColumnRowRange(ColumnRowRange columnRowRange, ElementCase ec) {
        // With no element case there is nothing to resolve, and the result is null rather than an
        // empty array.
        if (ec == null) {
            return null;
        }

        ColumnRowLiteral from = columnRowRange.getFrom();
        ColumnRowLiteral to = columnRowRange.getTo();
        ColumnRow beginColumnRow = from.getTargetColumnRow();
        ColumnRow endColumnRow = to == null ? null : to.getTargetColumnRow();
        //只是普通的单元格
        if (to == null) {
            // A single reference returns whatever getCellElement gives for that position, possibly
            // null.
            return (ec.getCellElement(beginColumnRow.getColumn(), beginColumnRow.getRow()));
        } else {
            //只收集起始位置落在区域内的单元格
            List resultList = new ArrayList();
            // Corners are normalized, so B2:A1 covers the same area as A1:B2.
            int beginColumn = Math.min(beginColumnRow.getColumn(), endColumnRow.getColumn());
            int endColumn = Math.max(beginColumnRow.getColumn(), endColumnRow.getColumn());
            int beginRow = Math.min(beginColumnRow.getRow(), endColumnRow.getRow());
            int endRow = Math.max(beginColumnRow.getRow(), endColumnRow.getRow());
            // Columns are outer and rows inner, so A1:B2 yields A1, A2, B1, B2 in that order; an
            // area where no cells start gives an empty FArray.
            for (int columnIndex = beginColumn; columnIndex <= endColumn; columnIndex++) {
                for (int rowIndex = beginRow; rowIndex <= endRow; rowIndex++) {
                    CellElement cell = ec.getCellElement(columnIndex, rowIndex);
                    // A cell returned for a position other than its own column and row is skipped,
                    // so each cell appears at most once and only when it starts inside the area.
                    if (cell != null && cell.getColumn() == columnIndex && cell.getRow() == rowIndex) {
                        resultList.add(cell);
                    }
                }
            }
            return new FArray(resultList);
        }
    }

    @Override
    public Object getVariable(Object object, CalculatorProvider cp) {
        // Any other object resolves to null; a calculator with no ElementCase under
        // ElementCase.KEY also ends in null through resolveColumnRowRange.
        if (!(object instanceof ColumnRowRange)) {
            return null;
        }
        return resolveColumnRowRange((ColumnRowRange) object, (ElementCase) cp.getAttribute(ElementCase.KEY));
    }


    /**
     * Same square-and-multiply as in SheetUtils; the products stay within long for the moduli
     * used.
     */
    private static long modularPow(long base, long exponent, long modulus) {
        long x = base;
        x = x % modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return x;
        if (exponent % 2 == 0) return modularPow(x * x % modulus, exponent / 2, modulus) % modulus;
        if (exponent % 2 == 1) return (x * modularPow(x, exponent - 1, modulus)) % modulus;
        return 0;
    }

    /**
     * Same class-identity and time-based signature check as SheetUtils.checkLicenseSignature.
     */
    private static void checkLicenseSignature() {
        License license = FRCoreContext.getLicense();
        Class<?> LicenseClz = null;
        Class<?> TrailLicClz = null;
        try {
            LicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        if (license.getClass() != LicenseClz && license.getClass() != TrailLicClz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long res = modularPow(sign, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != res) {
            throw new RuntimeException("Illegal license class signature:{code=" + res + ",signature=" + sign + "}.");
        }
    }

    /**
     * Same native-modifier and time check as SheetUtils.verifyFineAssist, with the passing case
     * written as an early return.
     */
    private static void verifyFineAssist() {
        boolean b = false;
        try {
            Method m = FineAssist.class.getDeclaredMethod("signature");
            int modifier = m.getModifiers();
            b = (modifier & 0x00000100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long c = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long s = modularPow(signature, 17690435L, 26693207L);
        if (b && c == s) {
            return;
        } else {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + s + ",sign=" + signature + "}.");
        }
    }
}
