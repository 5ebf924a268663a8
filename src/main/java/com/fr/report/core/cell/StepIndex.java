/*
 * Keeps the parameters of an evenly stepped index range: a start, a step, a count, a values array,
 * and the first and last positions it covers. indexOf turns a position inside [first, last] into
 * its step number by dividing its distance from first by step. Getters and setters expose start,
 * step and count, while values, first and last are set only by the six-argument constructor. Class
 * loading runs the assist and license checks first.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

public class StepIndex {
    private int start;
    private int step;
    private int[] values;
    private int first;
    private int last;
    private int count;

    static {
        verifyAssist();
        verifyLicense();
    }

    /**
     * This leaves values null and first and last at 0. On such an instance, indexOf(0) throws
     * NullPointerException at values.length, and any other index returns -1 before that test.
     */
    public StepIndex() {
        this.start = 0;
        this.step = 0;
        this.count = 0;
    }

    public StepIndex(int start, int step, int[] values, int first, int last, int count) {
        this.start = start;
        this.step = step;
        this.values = values;
        this.first = first;
        this.last = last;
        this.count = count;
    }

    public int indexOf(int index) {
        // Returns -1 for a position before first, after last, or greater than values.length, with
        // the tests run in that order.
        if (index < this.first || index > this.last || index > this.values.length) {
            return -1;
        }
        // Integer division truncates toward zero. With first 10 and step 3, positions 10, 11 and
        // 12 give 0, and 13 gives 1.
        return (index - this.first) / this.step;
    }

    public int getStart() {
        return this.start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStep() {
        return this.step;
    }

    /**
     * indexOf divides by this value, so a step of 0 makes indexOf throw ArithmeticException for
     * any position that passes the range tests.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * The count is only stored, and indexOf does not read it.
     */
    public void setCount(int count) {
        this.count = count;
    }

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
        // validDate counts ten-second ticks: the milliseconds are divided by 10000 and taken
        // modulo 10000. The assist check passes only when validDate equals the modPow result and
        // the signature method is native.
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
