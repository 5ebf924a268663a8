/*
 * Operator for values that may be FArray, built on AbstractOperator's dispatch and presentation
 * flow. dealWithBEFormula marks the box to expand as a formula when the value is an array.
 * Otherwise it wraps reserved formula results in a cloned formula carrying the value. Its static
 * initializer repeats the parent's two checks with the same constants and runs after the parent's,
 * since a superclass is initialized first.
 */
package com.fr.report.core.operator;

import com.fr.general.FArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.box.BoxElementBox;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;

import java.lang.reflect.Method;

/**
 * 用于处理FArray的Operator
 */
public class ArrayOperator extends AbstractOperator<ResultCellElement2, FArray<Object>> {
    // modular exponentiation by repeated squaring
    private static long modPow2(long base, long exponent, long modulus)        {
        // Same recursion as AbstractOperator.modPow. Example modPow2(2, 5, 7): 2 * modPow2(2, 4,
        // 7), then modPow2(4, 2, 7), then modPow2(2, 1, 7)=2, so the result is 4, matching 32 % 7
        // = 4.
        long curBase = base % modulus;
        if (exponent == 0) {
            return 1;
        } else if(exponent == 1) {
            return curBase;
        } else if(exponent % 2 == 0) {
            long result = modPow2((curBase * curBase) % modulus,exponent / 2, modulus) % modulus;
            return result;
        } else if(exponent % 2 == 1) {
            long result = (curBase * modPow2(curBase,exponent - 1, modulus)) % modulus;
            return result;
        } else {
            return 0;
        }
    }    private static void verifyLicense2() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }

        // Exact class identity is required; a subclass of either license class fails here.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow2(signature,4922443L, 27578387L);
            long now = System.currentTimeMillis();
            long period = (long) 20000000;
            // Seconds since the epoch, folded into a 20000000-second cycle, must equal the
            // computed code.
            long current = now / 1000 % period;
            if (current != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }    private static void verifyFineAssist2() {
        boolean isNative = false;

        try {
            Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // Bit 256 is Modifier.NATIVE; a Java-bodied signature method fails the check.
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long now = System.currentTimeMillis();
        now /= 10000L;
        long period = 10000L;
        long current = now % period;
        long sign = FineAssist.signature();
        long code = modPow2(sign,17690435L, 26693207L);
        if (!isNative || current != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }    static {
        // Order matters: the FineAssist check throws before the license is examined.
        verifyFineAssist2();
        verifyLicense2();
    }

    public ArrayOperator(Calculator calculator) {
        super(calculator);
    }

    @Override
    public Object dealWithBEFormula(Object v, CellBoxElement be, FormulaProvider formula) {
        if (v instanceof FArray) {
            // The array itself is returned unchanged, with the box element box marked to expand as
            // a formula.
            be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA;
        } else if (isReserveFormula(formula, v)) {
            // Reserved formulas travel on as a cloned formula holding v, so the formula stays
            // available after calculation.
            v = this.wrapResultByFormula(formula, v);
        }

        return v;
    }

    @Override
    protected Object getCurCePresentValue(ResultCellElement2 curCE) {
        // Presents format the stored value directly, with no further conversion.
        return curCE.getValue();
    }
}
