package com.fr.web.core.actions;

import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.Comparator;

/**
 * Orders CellElementHolder objects by their targets, reading NULL_SENTINEL as null. Anything else
 * compares as 0 against everything.
 */
public class NullSafeComparator implements Comparator {

    private static final NullSafeComparator INSTANCE;

    static {
        // INSTANCE is assigned only after both checks pass. If one throws, class initialisation
        // fails and getInstance can never be reached. NULL_SENTINEL is set after this block, in
        // textual order.
        verifyFineAssist();
        verifyLicense();
        INSTANCE = new NullSafeComparator();
    }

    /**
     * Sentinel that stands for a null target.
     */
    public static final NullSentinel NULL_SENTINEL = new NullSentinel();

    /**
     * The type used to hold null.
     */
    static class NullSentinel {

        /**
         * Restricted constructor.
         */
        private NullSentinel() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "NULL";
        }

    }

    /**
     * guard against instantiation.
     */
    private NullSafeComparator() {
    }

    /**
     * Return the singleton instance of this class
     * 
     * @return the singleton instance
     */
    public static NullSafeComparator getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object o1, Object o2) {
        // If either argument is not a CellElementHolder, the result is 0, so such values count as
        // equal in any sort.
        if (!(o1 instanceof CellElementHolder) || !(o2 instanceof CellElementHolder)) {
            return 0;
        }
        // Unwrap both targets, mapping the sentinel back to null
        Object target1 = ((CellElementHolder)o1).getTarget();
        // The test is by identity, so only the shared NULL_SENTINEL instance becomes null.
        if (target1 == NULL_SENTINEL) {
            target1 = null;
        }
        Object target2 = ((CellElementHolder)o2).getTarget();
        if (target2 == NULL_SENTINEL) {
            target2 = null;
        }
        // Null handling from here on is left to ComparatorUtils.compare.
        return ComparatorUtils.compare(target1, target2);
    }


    // Computes (a^k) mod m by repeated squaring.
    private static long modPow(long a, long k, long m) {
        // a is reduced below m first. Each m used is under 2^25, so a * a fits in a long.
        a = a % m;
        if (k == 0) {
            return 1;
        }
        if (k == 1) {
            return a;
        }
        if (k % 2 == 0) {
            return (modPow(a * a % m, k / 2, m) % m);
        }
        if (k % 2 == 1) {
            return (a * modPow(a, k - 1, m)) % m;
        }
        return 0;
    }

    // The license must be one of the known license classes and its signature must match the current time code.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            // A failed load leaves the remaining variables null, and those match no license class.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);

        // e.g. 1,700,000,123,456 ms gives 1,700,000,123 s, which is 123 modulo 20,000,000.
        long timeCode = System.currentTimeMillis() / 1000 % 20000000;
        if (timeCode != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    // FineAssist.signature must be native and its value must match the current time code.
    private static void verifyFineAssist() {
        boolean fineLoaded;

        try {
            // 256 is Modifier.NATIVE.
            fineLoaded = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // e.g. 1,700,000,123,456 ms gives 170,000,012, which is 12 modulo 10,000.
        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);

        if (!fineLoaded || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
