/*
 * Handles the ecp_error command by comparing the request's old_key with the key held by
 * XMLEncryptUtils. It writes back an empty message on a match and a localized error text
 * otherwise, through the inherited writeMessage. Before the class can serve anything, its static
 * initializer checks FineAssist and then the current license, and a failure in either keeps the
 * class from initializing.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpErrorCMD extends EcpEncodeAction {

    @Override
    public String getCMD() {
        return "ecp_error";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String old_key = NetworkHelper.getHTTPRequestParameter(req, "old_key");
        String hintAttribute = "";
        if (!ComparatorUtils.equals(old_key, XMLEncryptUtils.getKEY())) {
            hintAttribute = Inter.getLocText("Fine-Engine_Report_ECP_Error_Pwd");
        }

        this.writeMessage(hintAttribute, res);
    }

    static {
        // verifyFineAssist runs before verifyLicense, and a RuntimeException from either escapes
        // the initializer as ExceptionInInitializerError.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Recursive square-and-multiply, e.g. modPow(3, 5, 7) = 3 * modPow(3, 4, 7) % 7 = 3 * 4 % 7 =
     * 5; both moduli used here are below 2^25, so the products fit in a long.
     */
    private static long modPow(long m, long e, long n) {
        m %= n;
        if (e == 0L) {
            return 1L;
        } else if (e == 1L) {
            return m;
        } else if (e % 2L == 0L) {
            return modPow(m * m % n, e / 2L, n) % n;
        } else {
            return e % 2L == 1L ? m * modPow(m, e - 1L, n) % n : 0L;
        }
    }

    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class cls1 = null;
        Class cls2 = null;

        try {
            cls1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            cls2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // do nothing
        }

        if (l.getClass() != cls1 && l.getClass() != cls2) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        } else {
            long sig = l.signature();
            long code = modPow(sig, 4922443L, 27578387L);
            // Epoch seconds folded into a 20,000,000-second cycle; the transformed signature must
            // equal this value for the current second.
            long time = System.currentTimeMillis() / 1000L % 20000000L;
            if (time != code) {
                String message = "Illegal license class signature:{code=" + code + ",signature=" + sig + "}.";
                throw new RuntimeException(message);
            }
        }
    }

    private static void verifyFineAssist() {
        boolean isNative;
        try {
            // 256 = native修饰符
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Counts ten-second steps modulo 10000, e.g. a clock reading of 123,456 ms gives 12 steps
        // and time 12.
        long time = System.currentTimeMillis() / 10000L % 10000L;
        long sig = FineAssist.signature();
        long code = modPow(sig, 17690435L, 26693207L);
        if (!isNative || time != code) {
            String message = "Error to load fine assist, error message:{code=" + code + ",sign=" + sig + "}.";
            throw new RuntimeException(message);
        }
    }
}
