/*
 * Abstract base for an analysed element inside a BoxElementBox. Subclasses supply the owning box,
 * an index and the expanded results, and the analysis and sort types are read from the owning box.
 * Loading the class first runs two static checks, and both must pass or class initialization
 * fails. writeXML records the positions of the left and up neighbour cells.
 */
package com.fr.report.core.box;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cell.NeighborElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Modifier;
import java.util.Iterator;

public abstract class BoxElement implements NeighborElement, XMLable, Cloneable {

    static {
        // The FineAssist check runs before the license check. Whichever throws first aborts
        // initialization of this class and of every subclass, because Java initializes a
        // superclass before its subclass.
        checkFineAssist();
        checkLicense();
    }
    
	public abstract BoxElementBox getBEB();
	
	public abstract int getBEIndex();
	
	public abstract Iterator getResultBoxIterator();

	public abstract int getResultBoxSize();

	public int getAnalysisType() {
		return this.getBEB().getAnalysisType();
	}

	public int getSortType() {
		return this.getBEB().getSortType();
	}

	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
		// Each neighbour must be an AnalyCellElement or null, or the cast throws
		// ClassCastException; a null neighbour just leaves out its tag.
		AnalyCellElement leftAE = (AnalyCellElement)getLeftNE();
		if(leftAE != null) {
			writer.startTAG("LN")
					.attr("col", leftAE.getColumn())
					.attr("row", leftAE.getRow())
					.end();
		}
		AnalyCellElement upAE = (AnalyCellElement)getUpNE();
		if(upAE != null) {
			writer.startTAG("UN")
					.attr("col", upAE.getColumn())
					.attr("row", upAE.getRow())
					.end();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    /**
     * Recursive square-and-multiply: an even exponent squares the base and halves, and an odd one
     * peels off one factor. For example, modPow(2, 3, 5) is 2 * modPow(2, 2, 5) = 2 * 4 = 8, which
     * is 3 mod 5. A negative exponent ends in the last branch and returns 0.
     */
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

    private static void checkLicense() {
        License lic = FRCoreContext.getLicense();
        Class FineLicenseClass = null;
        Class TrailLicenseClass = null;
        try {
            FineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        // Only a license whose class is exactly one of the two loaded classes passes; a class that
        // failed to load leaves its variable null, so it matches nothing.
        if (lic.getClass() != FineLicenseClass && lic.getClass() != TrailLicenseClass) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long code = modPow(signature, 4922443, 27578387);
        // The signature raised to a fixed power modulo a fixed modulus must equal the current
        // epoch second reduced modulo 20000000, so the outcome depends on the clock when the class
        // loads.
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException(new StringBuffer().append("Illegal license class signature:{code=").append(code).append(",signature=").append(signature).append("}.").toString());
        }
    }

    private static void checkFineAssist() {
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
