/*
 * Supplies concrete cell element types to BaseElementFactory's creation hooks. Box elements become
 * BoxCellExtends and atomic cells become ResultCellElement3. Row-extended atomic cells become
 * ExtendedCellElement, which receives the row index array. Static initialization runs the
 * time-bound FineAssist and license checks, so the factory cannot load when either fails.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

public class ElementFactory extends BaseElementFactory {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Passes both behaviors to BoxCellExtends in the same order it received them.
     */
    protected CellBoxElement newBE(CellBehavior behaviorType, CellBehavior cellBehavior){
        return new BoxCellExtends(behaviorType,cellBehavior);
    }
    
	/**
	 * 生成原子格子CE.
	 * 
	 */
	protected ResultCellElement2 newBoxCE(Object value,
			CellBoxElement parent) {
		// The value and parent box are handed straight to the new element.
		return new ResultCellElement3(value, parent);
	}

	/**
	 * 生成扩展原子格子CE.
	 * 
	 */
	protected RowsExtendable newBoxCEExtend(int[] rows,
			Object value, CellBoxElement parent) {
		return new ExtendedCellElement(rows, value, parent);
	}

    /**
     * Same exponentiation as its siblings, reusing the parameter num as the reduced base; e.g.
     * powMod(3, 4, 7) returns 4.
     */
    private static long powMod(long num, long pow, long mod) {
        num %= mod;
        if (pow == 0) return 1;
        if (pow == 1) return num;
        if (pow % 2 == 0) return powMod(num * num % mod, pow / 2, mod) % mod;
        if (pow % 2 == 1) return num * powMod(num, pow - 1, mod) % mod;

        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // 加载过程不抛异常，但需要验证一下用到的类是否存在
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        // The license signature raised to this fixed power modulo this fixed modulus must equal
        // the seconds code below.
        long signature = powMod(sign, 4922443, 27578387);

        // Changes every second, so a matching signature must be produced for the current second.
        long code = (System.currentTimeMillis() / 1000) % 20000000;

        if (code != signature) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + signature + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int modifiers;
        try {
            // Masks down to the NATIVE bit; zero means a non-native signature method, which is
            // rejected.
            modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long code = (System.currentTimeMillis() / 10000) % 10000;

        long sign = FineAssist.signature();
        // Must equal the ten-second code computed above, or loading fails.
        long signature = powMod(sign, 17690435, 26693207);

        if (modifiers == 0 || code != signature) {
            throw new RuntimeException("Error to load fine assist," + " error message:"
                                       + "{code=" + signature + ",sign=" + sign + "}.");

        }
    }

}
