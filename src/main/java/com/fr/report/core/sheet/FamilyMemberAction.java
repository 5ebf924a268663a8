/*
 * Base for actions applied to a list of BoxCEProvider elements; runArray is the single entry point
 * subclasses implement. The static block runs the FineAssist check and then the license check. Any
 * failure stops the class and every subclass from initializing.
 */
package com.fr.report.core.sheet;

import com.fr.calculate.cell.BoxCEProvider;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;
import java.util.List;

public abstract class FamilyMemberAction {
	static {
		verifyFineAssist();
		verifyLicense();
	}
	public abstract void runArray(List<? extends BoxCEProvider> list);






    /**
     * Modular exponentiation by recursion; products stay below m squared, which for the moduli
     * used here fits in a long.
     */
    private static long modPow(long a, long b, long m) {
        a = a%m;
        if (b==0)
            return 1;
        else if (b==1)
            return   (a);
        else if ((b%2)==0)
            return  (modPow((a*a)%m, b/2, m)%m);
        else if ((b%2)==1)
            return  ((a*(modPow(a, b-1, m)))%m);
        else return(0);
    }



    /**
     * Throws if the license class is not one of the two named classes or if the modPow result of
     * its signature differs from epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> licClass1 = null;
        Class<?> licClass2 = null;
        try {
            licClass1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            licClass2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != licClass1 && license.getClass() != licClass2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long result = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != result) {
            throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws if signature is not a native method or its modPow result differs from the millisecond
     * clock divided by 10000, modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean right = false;
        try {
            right = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long result = modPow(signature, 17690435, 26693207);
        if (!right || timeCode != result) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + result + ",sign=" + signature + "}.");
        }
    }
}
