/*
 * Orders Integer indexes by the values they point to in a shared array. Sorting a list of indexes
 * with it gives a permutation that would sort the values, and the values array itself is left
 * untouched. compare looks up both entries, compares them with ComparatorUtils.compare and negates
 * the result for descending order. Loading the class first runs the assist and license checks.
 */
package com.fr.report.core.cell;

import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.Comparator;

public class IndexComparator implements Comparator {
    /**
     * The array is held by reference, so changing it during a sort changes the ordering this
     * comparator reports.
     */
    private Object[] values;
    private boolean ascending;

    static {
        verifyAssist();
        verifyLicense();
    }

    public IndexComparator(Object[] vs, boolean asc) {
        this.values = vs;
        this.ascending = asc;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments have to be Integer indexes within values. Any other type throws
        // ClassCastException, a null throws NullPointerException on unboxing, and an index out of
        // range throws ArrayIndexOutOfBoundsException.
        int index1 = ((Integer) o1).intValue();
        int index2 = ((Integer) o2).intValue();
        int ic = ComparatorUtils.compare(this.values[index1], this.values[index2]);
        // If ComparatorUtils.compare returns 1 for the two values, ascending order returns 1 and
        // descending order returns -1.
        return this.ascending ? ic : -ic;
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
            // The license class has to be exactly one of the two classes loaded through
            // FineAssist's class loader. Its signature, passed through modPow, also has to equal
            // the epoch seconds modulo 20000000 at the moment of the check.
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
