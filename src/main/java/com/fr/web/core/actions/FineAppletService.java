/*
 * Serves the "fr_applet" operation. Loading the class runs checkFineAssist and then checkLicense,
 * and both compare a modPow of a signature against a code taken from the current clock. Each
 * process call then requires the PrintExport edition feature. If the feature is present, the
 * request goes to WebActionsDispatcher together with this instance's seven command receivers. If
 * either load-time check throws, the class fails to initialize and the service cannot be created.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FineAppletService implements Service {
    /**
     * Created once per instance and passed unchanged to the dispatcher on every request.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{new PrintIndexPageAction(), new CheckRegisterAction2(), new PrintXmlAction(), new PrintOverAction(), new AppletPrintSettingAction(), new PrintOverAction2(), new SingleSheetAction()};

    static {
        // A RuntimeException thrown here surfaces as ExceptionInInitializerError, and later uses
        // of the class fail with NoClassDefFoundError. The service therefore stays disabled for
        // the life of its class loader.
        checkFineAssist();
        checkLicense();
    }

    public FineAppletService() {
    }

    public String actionOP() {
        return "fr_applet";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String rootURI) throws Exception {
        // The edition gate is checked on every call, not only at load time. Without the feature
        // nothing is dispatched and the caller gets RegistEditionException.
        if (!VT4FR.PrintExport.isSupport()) {
            throw new RegistEditionException(VT4FR.PrintExport, true);
        } else {
            WebActionsDispatcher.dealForActionCMD(req, res, rootURI, this.receivers);
        }
    }

    // Computes (base ^ exponent) mod modulus recursively.
    private static long modPow(long base, long exponent, long modulus) {
        // Reducing first keeps base below the modulus, so base * base stays under about 7.6e14 for
        // these moduli and fits in a long. Example: modPow(3, 5, 7) is odd, giving 3 * modPow(3,
        // 4, 7). That squares to modPow(2, 2, 7), then modPow(4, 1, 7) = 4. The result is 3 * 4 %
        // 7 = 5, which equals 243 mod 7.
        base %= modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, modulus) % modulus : 0L;
        }
    }

    // Verifies the license class and that its signature matches the current time code.
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        if (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
            long signature = license.signature();
            if (System.currentTimeMillis() / 1000L % 20000000L != modPow(signature, 4922443L, 27578387L)) {
                throw new RuntimeException("Illegal license class signature:{code=" + modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
            }
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
    }

    // Verifies that FineAssist.signature is native and its signature matches the current time code.
    private static void checkFineAssist() {
        boolean isNative;
        try {
            String methodName = "signature";
            Method signatureMethod = FineAssist.class.getDeclaredMethod(methodName, (Class[])null);
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
