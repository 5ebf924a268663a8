/*
 * Answers the "write_email_dialog" command with plain text. The text is the sender address from
 * the email manager, or "Incorrect Args" when no manager is configured. A missing report session
 * is reported through the error handler instead, and nothing else is written. Class initialization
 * runs the FineAssist check and then the license check, and it fails if either throws.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManagerProvider;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FromEmailAddressAction extends ActionNoSessionCMD {

    static {
        checkFineAssist();
        verifyLicense();
    }

    public String getCMD() {
        return "write_email_dialog";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // A null session means no session is registered for this ID. The error handler produces
        // the response, and the method returns before creating a writer.
        if (sessionIDInfo == null) {
            //如果sessionIDInfo为空,提示会话超时
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Sessiontime out");
            return;
        }

        EmailManagerProvider emailManager = ConfigManager.getProviderInstance().getEmailManager();
        PrintWriter writer = WebUtils.createPrintWriter(res);

        if (emailManager != null) {
            writer.print(emailManager.getFromEmailAddress());
        } else {
            writer.print("Incorrect Args");
        }

        // The writer is flushed and closed in the same order on both branches, so either text is
        // sent whole.
        writer.flush();
        writer.close();
    }

    /**
     * Modular power by repeated squaring. An even n squares m and halves n, and an odd n
     * multiplies one m back in. So n=5 runs as m*(m^2)^2, with a reduction mod z after each
     * product.
     */
    private static long modPow(long m, long n, long z) {
        m = m%z;
        if (n == 0) {
            return 1;
        } else {
            if (n == 1) {
                return m;
            } else {
                if (n%2 == 0) {
                    return (modPow(m*m%z, n/2, z))%z;
                } else if (n%2 == 1) {
                    return m*modPow(m, n-1, z)%z;
                }
                return 0;
            }
        }

    }

    /**
     * Rejects any license whose class is not exactly FineLicense or TrailLicense from FineAssist's
     * loader. It then requires the signature, raised to the fixed power, to match the current
     * second modulo 20000000.
     */
    private static void verifyLicense () {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long s = license.signature();
        long signature1 = modPow(s, 4922443, 27578387);
        long signature2 = System.currentTimeMillis()/1000 % 20000000;
        if (signature2 != signature1) {
            throw new RuntimeException("Illegal license class signature:{code=" + signature1 + ",signature=" + s + "}.");
        }
    }

    /**
     * Fails when FineAssist.signature is missing or not native. It also fails when the signature's
     * value, passed through modPow, does not equal the current ten-second count modulo 10000.
     */
    @SuppressWarnings("all")
    private static void checkFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod =  (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long tm = System.currentTimeMillis()/10000 % 10000;
        long s = FineAssist.signature();
        long signature =  modPow(s, 17690435, 26693207);
        if (!nativeMethod || tm != signature) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signature + ",sign=" + s + "}.");
        }
    }
}
