/*
 * Provides two interchangeable strategies, firstOrder and secondOrder, for handling CellGroup
 * objects along one axis. firstOrder works on rows: it sorts by fromRow, takes fromRow and toRow
 * as the span, and adds the loop indices to the column offset. secondOrder mirrors this on
 * columns, so a caller can write one algorithm and pass either strategy. Before any of this is
 * usable, class initialization runs two static checks. Each check throws a RuntimeException,
 * aborting class loading, unless the license and the FineAssist signature both match values
 * derived from the current time.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;
import java.util.Comparator;

/**
 * 用于对cell进行排序的比较器
 */

public abstract class CellComparator {
    static {
        // The FineAssist check runs first, so a bad native signature fails before the license is
        // read.
        verifyFineAssist();
        verifyLicense();
    }

	private static final Comparator firstComparator = new Comparator() {
		@Override
		public int compare(Object a, Object b) {
			// Sorts ascending by fromRow; passing anything other than a CellGroup throws
			// ClassCastException at the cast.
			return ((CellGroup) a).fromRow - ((CellGroup) b).fromRow;
		}
	};
	private static final Comparator secondComparator = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
    	    return ((CellGroup) a).fromCol - ((CellGroup) b).fromCol;
        }
    };
	/**
	 * Row-axis strategy: rows give the sort key and span, while both loop indices shift the column
	 * offset.
	 */
	static final CellComparator firstOrder = new CellComparator() {

		@Override
		public Comparator getComparator() {
			return firstComparator;
		}

		@Override
		public int getFirstKey(CellGroup cg) {
			return cg.fromRow;
		}

		@Override
		public int getSecondKey(CellGroup cg) {
			return cg.toRow;
		}

		@Override
		public int getFirstOffset(CellGroup cg, int rowi, int coli) {
			return cg.row;
		}

		@Override
		public int getSecondOffset(CellGroup cg, int rowi, int coli) {
			// Both indices land on the column offset while the row offset stays cg.row; e.g. col
			// 3, rowi 1, coli 2 gives 6.
			return cg.col + rowi + coli;
		}
	};
	/**
	 * Column-axis strategy, the mirror of firstOrder: columns give the key and span, and the
	 * indices shift the row offset.
	 */
	static final CellComparator secondOrder = new CellComparator() {

		@Override
		public int getFirstKey(CellGroup cg) {
			return cg.fromCol;
		}

		@Override
		public int getSecondKey(CellGroup cg) {
			return cg.toCol;
		}

		@Override
		public Comparator getComparator() {
			return secondComparator;
		}

		@Override
		public int getFirstOffset(CellGroup cg, int rowi, int coli) {
			// Mirror of firstOrder: row 4, rowi 1, coli 0 gives 5, and the column offset stays
			// cg.col.
			return cg.row + rowi + coli;
		}

		@Override
		public int getSecondOffset(CellGroup cg, int rowi, int coli) {
			return cg.col;
		}
	};

	public abstract Comparator getComparator();

	public abstract int getFirstKey(CellGroup cg);

	public abstract int getSecondKey(CellGroup cg);

	public abstract int getFirstOffset(CellGroup cg, int rowi, int coli);

	public abstract int getSecondOffset(CellGroup cg, int rowi, int coli);

    /**
     * Modular exponentiation by squaring: even powers square the base and halve the power, odd
     * powers peel off one factor. For example, powMod(3, 4, 7) reduces to powMod(2, 2, 7), then
     * powMod(4, 1, 7), which is 4; this equals 81 mod 7. Operands stay below mod, so the products
     * fit in a long.
     */
    private static long powMod(long num, long pow, long mod) {
        long n = num % mod;
        if (pow == 0L) return 1L;
        if (pow == 1L) return n;
        if (pow % 2L == 0L) return powMod((n * n) % mod, pow / 2L, mod) % mod;
        if (pow % 2L == 1L) return (n * powMod(n, pow - 1L, mod)) % mod;

        return 0L;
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

        // If a loadClass call failed, that variable stays null, so only a loaded class can match;
        // a license of any other class is rejected.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        long signature = powMod(sign, 4922443L, 27578387L);

        // Current epoch seconds modulo 20000000, so the expected value changes every second and
        // must match at the moment of the call.
        long code = (System.currentTimeMillis() / 1000) % 20000000L;

        if (code != signature) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + signature + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int modifiers;
        try {
            // Keeps only the NATIVE modifier bit; zero means signature is not declared native,
            // which the check below rejects.
            modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Uses ten-second buckets modulo 10000, so the code FineAssist must reproduce changes
        // every ten seconds.
        long code = (System.currentTimeMillis() / 10000) % 10000L;

        long sign = FineAssist.signature();
        long signature = powMod(sign, 17690435L, 26693207L);

        if (modifiers == 0 || code != signature) {
            throw new RuntimeException("Error to load fine assist," + " error message:"
                    + "{code=" + signature + ",sign=" + sign + "}.");

        }
    }
}
