/*
 * Answers the pt_install command with an empty body. The class implements the two-argument
 * actionCMD overload, which takes no session ID. Loading the class first runs verifyAssist and
 * then verifyLicense, and either one throws a RuntimeException when its check fails, which stops
 * initialization.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PtInstallAction extends ActionNoSessionCMD {
    static {
        // Both checks run once, when the class is initialized, before any command can be served.
        verifyAssist();
        verifyLicense();
    }

    /**
     * Writes an empty string, then flushes and closes the writer, so the response body is empty.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write("");
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "pt_install";
    }

    /**
     * Square-and-multiply modular power. Example powMod(3, 4, 5): even b squares 3 to 9 % 5 = 4
     * with b 2; squaring again gives 16 % 5 = 1 with b 1; that returns 1, which matches 81 % 5.
     */
    private static final long powMod(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }

        if (b % 2 == 0) {
            return powMod(a * a % p, b / 2, p) % p;
        } else if (b % 2 == 1) {
            return a * powMod(a, b - 1, p) % p;
        } else {
            return 0;
        }
    }

    /**
     * Requires the exact FineLicense or TrailLicense class from FineAssist's loader. The license
     * signature, after powMod with fixed constants, must equal the epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License licen = FRCoreContext.getLicense();
        Class clss = null;
        Class clss2 = null;
        try {
            clss = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clss2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //不予置理
        }
        if (licen != null && licen.getClass() == clss || licen != null && licen.getClass() == clss2) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + licen.getClass().getName());
        }
        long signature = licen.signature();
        long sign = powMod(signature, 4922443l, 27578387);
        long timeStamp = System.currentTimeMillis() / 1000;
        if (timeStamp % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    /**
     * Fails when FineAssist.signature() is not native, or when its powMod result differs from the
     * current 10-second count modulo 10000.
     */
    private static void verifyAssist() {
        boolean asig = true;
        try {
            asig = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeStamp = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435l, 26693207);

        if (!asig || timeStamp != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
