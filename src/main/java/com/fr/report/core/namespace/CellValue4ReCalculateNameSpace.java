/*
 * Resolves cell references during formula calculation and, unlike the simple variant, makes any
 * ResultFormula that has not run yet execute before its result is returned. It reuses the range
 * lookup of CellValueNameSpace and supplies only dealWithValue. One instance is built in the
 * static block, after both environment checks pass, and getInstance hands it out.
 */
package com.fr.report.core.namespace;

import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.stable.script.CalculatorProvider;

import java.lang.reflect.Modifier;

/**
 * 单元格取值时，对尚未执行的ResultFormula先执行再取结果
 */
public class CellValue4ReCalculateNameSpace extends CellValueNameSpace {

    /**
     * Shared instance; if either check in the static block throws, class initialisation fails and
     * this field is never assigned.
     */
    public static CellValue4ReCalculateNameSpace SC;
    static {
        // Both checks run before the instance is created, so a failed check stops the class from
        // loading at all.
        checkFineAssist3();
        checkLicense5();
        SC = new CellValue4ReCalculateNameSpace();
    }
    public static CellValue4ReCalculateNameSpace getInstance() {
        return SC;
    }

    /**
     * Private so that the static block's instance is the only one.
     */
    private CellValue4ReCalculateNameSpace() {

    }

    @Override
    protected Object dealWithValue(CalculatorProvider cal, Report report, CellElement p, Object value) {
        if(value instanceof ResultFormula) {
            ResultFormula rs = (ResultFormula) value;
            //executed只是为了不重复计算，result则是保存了结果。如果执行过则不会再执行了
            if(!rs.isExecuted()) {
                // The table data source comes from the calculator's attributes, so execution uses
                // the data of the calculation that asked for the cell.
                TableDataSource source = (TableDataSource)cal.getAttribute(TableDataSource.KEY);
                ScriptUtils.executeCellElementResultFormula(cal, rs, report, source, p, true);
            }
            // 执行完之后设置为executed，防止重复计算
            rs.setExecuted();
            // Returns the stored result, whether it was computed just now or earlier; values that
            // are not a ResultFormula pass through unchanged below.
            return rs.getResult();
        }
        return value;
    }

    // 校验许可证类型及其签名
    private static void checkLicense5() {
        // Only a license whose runtime class is one of two classes loaded through FineAssist's
        // class loader is accepted; if loading fails, both stay null and every license class is
        // rejected.
        final License license = FRCoreContext.getLicense();
        Class fl = null;
        Class tl = null;
        try {
            fl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            tl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // Ignore, To do nothing.
        }
        if (license.getClass() != fl && license.getClass() != tl) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // The signature, raised to a fixed power modulo a fixed number, must equal the current
        // time in seconds modulo 20000000, so the outcome depends on the second in which the class
        // is initialised.
        final long s = license.signature();
        final long v = modPow7(s, 4922443, 27578387);
        if ((System.currentTimeMillis() / 1000) % 20000000 != v) {
            throw new RuntimeException("Illegal license class signature:{code=" + v + ",signature=" + s + "}.");
        }
    }

    /**
     * Computes base^exp mod mod by recursion: an even exponent squares the base and halves, an odd
     * one peels off one factor. Example: base 3, exp 4, mod 5 gives modPow7(4, 2, 5), then
     * modPow7(1, 1, 5), which returns 1, matching 81 mod 5.
     */
    private static long modPow7(long base, long exp, long mod) {
        base = base % mod;
        if (exp == 0) {
            return 1;
        }
        if (exp == 1) {
            return base;
        }
        if (exp % 2 == 0) {
            return modPow7(base * base % mod, exp / 2, mod) % mod;
        }
        if (exp % 2 == 1) {
            return base * modPow7(base, exp - 1, mod) % mod;
        }
        return 0; // Should never touch here.
    }

    // 校验FineAssist.signature为native方法且其签名有效
    private static void checkFineAssist3() {
        boolean isSystemMethod = false;
        try {
            // Requires FineAssist to declare a method named signature that is native; if no such
            // method exists, the lookup error is rethrown wrapped in a RuntimeException.
            isSystemMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // d counts ten-second steps modulo 10000; the transformed FineAssist signature must equal
        // it and the method must be native, otherwise initialisation fails.
        final long d = (System.currentTimeMillis() / 10000) % 10000;
        final long s = FineAssist.signature();
        final long v = modPow7(s, 17690435, 26693207);
        if (!isSystemMethod || d != v) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + v + ",sign=" + s + "}.");
        }
    }
}
