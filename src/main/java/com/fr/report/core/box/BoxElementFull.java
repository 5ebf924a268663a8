/*
 * Concrete BoxElement with no owning box, no results and no neighbours. Every accessor returns
 * null or 0, so the inherited writeXML writes nothing. Its static block repeats the two load-time
 * checks under its own names, after BoxElement's block has already run during superclass
 * initialization.
 */
package com.fr.report.core.box;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.cell.NeighborElement;

import java.lang.reflect.Modifier;
import java.util.Iterator;

public class BoxElementFull extends BoxElement {
	

    static {
        checkFineAssist2();
        checkLicense2();
    }
	
	public int getBEIndex() {
		return 0;
	}

	/**
	 * Because this returns null, the inherited getAnalysisType and getSortType, which call through
	 * getBEB(), throw NullPointerException on this class.
	 */
	public BoxElementBox getBEB() {
		return null;
	}

	public Iterator getResultBoxIterator() {
		return null;
	}

	/**
	 * Zero results, so a BoxElementBox whose only child is this element does not count as
	 * expanding because of that child.
	 */
	public int getResultBoxSize() {
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.fr.report.core.cell.NeighborElement#getLeftNE()
	 */
	public NeighborElement getLeftNE() {
		return null;
	}


	/* (non-Javadoc)
	 * @see com.fr.report.core.cell.NeighborElement#getUpNE()
	 */
	public NeighborElement getUpNE() {
		return null;
	}

    private static long modPow(long b, long e, long mod) {
        long bn = b % mod;
        if (e == 0) return 1;
        if (e == 1) return bn;
        if (e % 2 == 0)
            return modPow((bn * bn) % mod, e / 2, mod) % mod;
        else if (e % 2 == 1)
            return (((bn * modPow(bn, e - 1, mod)) % mod));
        else
            return 0;
    }

    /**
     * Same check as BoxElement's license check: the license class must be one of two classes
     * loaded through FineAssist's class loader, and the modular power of its signature must match
     * the current epoch second modulo 20000000.
     */
    private static void checkLicense2() {
        License lic = FRCoreContext.getLicense();
        Class FineLicenseClass = null;
        Class TrailLicenseClass = null;
        try {
            FineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (lic.getClass() != FineLicenseClass && lic.getClass() != TrailLicenseClass) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException(new StringBuffer().append("Illegal license class signature:{code=").append(code).append(",signature=").append(signature).append("}.").toString());
        }
    }

    /**
     * Both conditions must hold. signature must be declared native on FineAssist, and a missing
     * method is rethrown wrapped. The modular power of its value must equal the current ten-second
     * tick count reduced modulo 10000, so the outcome depends on when the class loads.
     */
    private static void checkFineAssist2() {
        boolean isNative = false;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeCode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long e = 17690435;
        long mod = 26693207;
        long code = modPow(sign, e, mod);
        if (isNative && timeCode == code) {
        } else {
            throw new RuntimeException(new StringBuffer().append("Error to load fine assist, error message:{code=").append(code).append(",sign=").append(sign).append("}.").toString());
        }
    }

}
