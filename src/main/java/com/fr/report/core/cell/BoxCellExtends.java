/*
 * Builds ExtendedCellElement children for a cell box element and blocks class initialization
 * unless two static checks pass. Loading the class runs verifyAssist and then verifyLicense. If
 * either one throws, initialization fails and the class cannot be used afterwards. Each check
 * raises a signature to a fixed power modulo a fixed modulus with modPow and compares the result
 * with a value taken from the current clock.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

public class BoxCellExtends extends CellBoxElement {
    static {
        // The assist check runs first, so if it throws, the license check is never reached.
        verifyAssist();
        verifyLicense();
    }

    BoxCellExtends(CellBehavior colBehavior, CellBehavior rowBehavior) {
        super(colBehavior, rowBehavior);
    }

    @Override
    protected RowsExtendable createBoxCE_Extends(int[] selectedKeyValue, Object emptyValue, CellBoxElement colParent) {
        return new ExtendedCellElement(selectedKeyValue, emptyValue, colParent);
    }

    /**
     * Computes a to the power b modulo c by recursive squaring. For modPow(3, 4, 5), 3 is squared
     * to 9 mod 5 = 4 with b = 2, then 4 is squared to 16 mod 5 = 1 with b = 1, which returns 1,
     * and 81 mod 5 is 1.
     */
    private static long modPow(long a, long b, long c) {
        long a2 = a % c;
        if (b == 0) {
            return 1L;
        }
        if (b == 1) {
            return a2;
        }
        if (b % 2 == 0) {
            return modPow((a2 * a2) % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return (a2 * modPow(a2, b - 1, c)) % c;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        if (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
            long signature = license.signature();
            long elapsed = modPow(signature, 4922443L, 27578387L);
            // The check takes the epoch seconds modulo 20000000 and needs an exact match, so the
            // signature has to produce the value for the current second.
            if ((System.currentTimeMillis() / 1000) % 20000000 == elapsed) {
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + elapsed + ",signature=" + signature + "}.");
        }
        throw new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    private static void verifyAssist() {
        boolean signatureMethodPassed;
        boolean valid;
        try {
            signatureMethodPassed = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long validDate = (System.currentTimeMillis() / 10000) % 10000;
        long assistSignature = FineAssist.signature();
        long currentDate = modPow(assistSignature, 17690435L, 26693207L);
        if (((signatureMethodPassed ? 1 : 0) & 1) != 0 && validDate == currentDate) {
            valid = true;
        } else {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + currentDate + ",sign=" + assistSignature + "}.");
        }
    }
}
