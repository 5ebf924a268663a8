/*
 * Reports, through command is_registered and without a session, whether the current license is a
 * full one: the body is "false" when the license is on trial and "true" otherwise. A static block
 * runs checkFineAssist and then checkLicense, and a failure in either prevents the class from
 * initializing.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IsRegisteredAction extends ActionNoSessionCMD {
    static {
        checkFineAssist();
        checkLicense();
    }

    public String getCMD() {
        return "is_registered";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        try {
            boolean registered = !FRCoreContext.currentLicense().isOnTrial();
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write(registered + "");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            // Only an IOException from writing is caught and logged; other exceptions, such as one
            // from reading the license, propagate to the caller.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Square-and-multiply modular power; exponent 0 returns 1 whatever the module.
     */
    private static long modPow(long value, long exponent, long module) {
        long base = value % module;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else {
            if (exponent % 2 == 0) {
                return modPow((base * base) % module, exponent / 2, module) % module;
            } else if (exponent % 2 == 1) {
                return (base * modPow(base, exponent - 1, module)) % module;
            } else {
                return 0;
            }
        }
    }


    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineClass = null;
        Class<?> trailClass = null;

        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //skip
        }
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = ((License) license).signature();
        long code = modPow(signature, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean hasNativeModifier;
        try {
            // getDeclaredMethod throws NoSuchMethodException if FineAssist has no no-argument
            // signature method; that is rethrown unchecked and fails initialization.
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            hasNativeModifier = (Modifier.NATIVE & signature.getModifiers()) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Time in ten-second steps modulo 10000, so it repeats every 100000 seconds; for example,
        // millis 1234567890123 gives 123456789 % 10000 = 6789.
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);

        // Both conditions are required: signature must be declared native, and its modPow result
        // must equal the current ten-second tick; otherwise the exception reports code and sign.
        if (hasNativeModifier && now == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
