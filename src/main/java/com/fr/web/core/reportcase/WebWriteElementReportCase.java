/*
 * Web write view of an element case that puts the "fst-edt" class on only the first non-null tag
 * passed to setFirstSelectedFlag, leaving all other behavior to WebElementReportCase. Loading the
 * class runs the same signature and license checks as the by-page case, and either one can throw.
 */
package com.fr.web.core.reportcase;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.lang.reflect.Modifier;

public class WebWriteElementReportCase extends WebElementReportCase {

    /**
     * Set per instance once a tag is marked; a null tag does not use up the mark.
     */
    private boolean isFirstSelectedFlagExist = false;
    
	public WebWriteElementReportCase(ElementCase ec, Repository rep) {
		super(ec, rep);
	}
	
	public void setFirstSelectedFlag(Tag tag) {
		if (!isFirstSelectedFlagExist && tag != null) {
		    tag.cls("fst-edt");
            
            isFirstSelectedFlagExist = true;
		}
	}

    /**
     * Recursive square-and-multiply; with moduli below 2^25, each product of two reduced values
     * stays inside long.
     */
    private static long modularPow(long base, long exponent, long modulus) {
        base = base % modulus;
        long result = 0;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base % modulus;
        } else if (exponent % 2 == 0) {
            result = (modularPow(base * base % modulus, exponent / 2, modulus) % modulus);
        } else if (exponent % 2 == 1) {
            result = (base * modularPow(base, exponent - 1, modulus)) % modulus;
        }
        return result;
    }

    /**
     * Requires the license class to be exactly one of the two named classes, and its transformed
     * signature to equal the current Unix second modulo 20,000,000.
     */
    private static void checkFineLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }
        catch (ClassNotFoundException e) {
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modularPow(signature, 4922443l, 27578387l);

        long systemTime = System.currentTimeMillis()/1000;
        long bound = 20000000;
        long test = systemTime%bound;

        if (test != code) {
            throw new RuntimeException("Illegal license class signature:{" + "code=" + code + ",signature=" + signature + "}.");
        }
    }


    /**
     * Requires FineAssist.signature to be native, and its transformed result to equal the time in
     * 10-second units modulo 10,000.
     */
    private static void verifyFineAssist() {
        boolean flag1;
        try {
            //检验Signature中用来产生Signature的方法是否是native的
            flag1 = 0 != (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long systemTime = System.currentTimeMillis() / 10000;
        long bound = 10000;
        long test = systemTime % bound;

        long signature = FineAssist.signature();
        long code = modularPow(signature, 17690435L, 26693207L);

        //若验证不通过，强制中断classloader读内容
        if (!flag1 || test != code) {
            throw new RuntimeException("Error to load fine assist, error message:"
                    + "{code=" + code + ",sign=" + signature + "}.");
        }
    }

    static {
        // Runs both checks when the class is initialized, and an exception thrown by either makes
        // that initialization fail.
        verifyFineAssist();

        checkFineLicense();
    }
}
