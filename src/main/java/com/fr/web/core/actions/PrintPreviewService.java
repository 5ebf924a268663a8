/*
 * Serves the "print_preview" operation by passing the request, response and session ID to the
 * dispatcher along with two session-bound receivers, PageInitCMD and PrintContentAction. Loading
 * the class first runs two static checks, FineAssist and then the license. Each compares a modPow
 * result with a value from the current time, and any mismatch throws a RuntimeException, so the
 * service never becomes usable.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintPreviewService implements Service {
    /**
     * Created per service instance. The dispatcher chooses among these by the request's command
     * together with the supplied session ID.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{new PageInitCMD(), new PrintContentAction()};

    public PrintPreviewService() {
    }

    public String actionOP() {
        return "print_preview";
    }

    public void process(HttpServletRequest req, HttpServletResponse resp, String op, String sessionID) throws Exception {
        // The op argument is not passed along; dispatch depends on the request, the session ID and
        // the receivers.
        WebActionsDispatcher.dealForActionCMD(req, resp, sessionID, this.receivers);
    }

    static {
        // Runs once, in textual order, before any instance is built; a failure leaves the class
        // unusable.
        verifyFineAssist();
        verifyLicense();
    }

    // Modular exponentiation by repeated squaring.
    private static long modPow(long data, long key, long divide) {
        // Example: data 5, key 4, divide 11 gives modPow(3, 2, 11), then modPow(9, 1, 11) = 9,
        // which equals 625 mod 11.
        long encryptedData = data % divide;
        if (key == 0L) {
            return 1L;
        } else if (key == 1L) {
            return encryptedData;
        } else if (key % 2L == 0L) {
            return modPow(encryptedData * encryptedData % divide, key / 2L, divide) % divide;
        } else {
            return key % 2L == 1L ? encryptedData * modPow(encryptedData, key - 1L, divide) % divide : 0L;
        }
    }

    // Checks the license class and its time-based signature.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            // A ClassNotFoundException from the first load skips the second, so both variables can
            // stay null.
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // A null license would throw NullPointerException here from getClass, before any signature
        // check.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long encrypted = modPow(signature, 4922443L, 27578387L);
            // For example, 123,456,789 ms gives 123,456 seconds, so the transformed signature must
            // be 123,456 at that instant.
            if (System.currentTimeMillis() / 1000L % 20000000L != encrypted) {
                throw new RuntimeException("Illegal license class signature:{code=" + encrypted + ",signature=" + signature + "}.");
            }
        }
    }

    // Checks that FineAssist.signature is native and its time-based signature matches.
    private static void verifyFineAssist() {
        boolean flag;
        try {
            flag = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Divides to ten-second units and keeps the last four digits; for example, 50,000 ms gives
        // 5.
        long code2 = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long tmp2 = modPow(sign, 17690435L, 26693207L);
        if (flag && code2 == tmp2) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + tmp2 + ",sign=" + sign + "}.");
    }
}
