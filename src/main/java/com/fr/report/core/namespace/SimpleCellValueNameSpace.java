/*
 * Resolves cell references during calculation by returning the stored result of any BaseFormula
 * without executing it, so a formula that has not run yields whatever getResult currently holds.
 * It reuses the range lookup of CellValueNameSpace and supplies only dealWithValue. A single
 * instance is created in the static block after both environment checks pass, and getInstance
 * returns it.
 */
package com.fr.report.core.namespace;

import com.fr.base.BaseFormula;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.stable.script.CalculatorProvider;

import java.lang.reflect.Modifier;

/**
 * 单元格取值时，公式直接取其已有结果
 */
public class SimpleCellValueNameSpace extends CellValueNameSpace {

    /**
     * Assigned only after both checks succeed; a failing check aborts class initialisation before
     * this is set.
     */
    private static SimpleCellValueNameSpace instance;
    static {
        checkFineAssist4();
        checkLicense6();
        instance = new SimpleCellValueNameSpace();
    }

    public static SimpleCellValueNameSpace getInstance() {
        return instance;
    }

    /**
     * Private so that the static block's instance is the only one.
     */
    private SimpleCellValueNameSpace() {

    }

    @Override
    protected Object dealWithValue(CalculatorProvider cal, Report report, CellElement p, Object value) {
        if (value instanceof BaseFormula) {
            BaseFormula rs = (BaseFormula) value;
            // The result is read as stored, with no execution, unlike
            // CellValue4ReCalculateNameSpace.
            return rs.getResult();
        }
        // Values that are not a BaseFormula pass through unchanged.
        return value;
    }

    // 校验许可证类型及其签名
    private static void checkLicense6() {
        final License license = FRCoreContext.getLicense();
        Class fl = null;
        Class tl = null;
        try {
            fl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            tl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // Ignore, To do nothing.
        }
        // With both classes left null after a failed load, every license class fails this test.
        if (license.getClass() != fl && license.getClass() != tl) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        final long s = license.signature();
        final long v = modPow8(s, 4922443, 27578387);
        // The time in seconds modulo 20000000 must equal the transformed signature, so the outcome
        // depends on the second of initialisation.
        if ((System.currentTimeMillis() / 1000) % 20000000 != v) {
            throw new RuntimeException("Illegal license class signature:{code=" + v + ",signature=" + s + "}.");
        }
    }

    /**
     * Recursive modular power; a negative base keeps its sign under Java's %, so the result can
     * then be negative.
     */
    private static long modPow8(long base, long exp, long mod) {
        base = base % mod;
        if (exp == 0) {
            return 1;
        }
        if (exp == 1) {
            return base;
        }
        if (exp % 2 == 0) {
            return modPow8(base * base % mod, exp / 2, mod) % mod;
        }
        if (exp % 2 == 1) {
            return base * modPow8(base, exp - 1, mod) % mod;
        }
        return 0; // Should never touch here.
    }

    // 校验FineAssist.signature为native方法且其签名有效
    private static void checkFineAssist4() {
        boolean isSystemMethod = false;
        try {
            isSystemMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // d counts ten-second steps modulo 10000; a non-native signature method or a mismatch with
        // d aborts initialisation.
        final long d = (System.currentTimeMillis() / 10000) % 10000;
        final long s = FineAssist.signature();
        final long v = modPow8(s, 17690435, 26693207);
        if (!isSystemMethod || d != v) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + v + ",sign=" + s + "}.");
        }
    }
}
