/*
 * Answers the get_fp_setting command with the configured popup flash print setting, written as
 * plain "true" or "false". As in the other actions, a static initializer first runs the FineAssist
 * and license signature checks. If either check throws, the class fails to initialize.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PopupFlashPrintSettingAction extends ActionNoSessionCMD {
    static {
        checkFineAssist();
        checkLicenseClass();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);

        // Concatenating with "" turns the boolean into its text form, so the response body is
        // exactly true or false, with no newline.
        pw.write(ConfigManager.getProviderInstance().isPopupFlashPrintSetting() + "");

        // Flushing before close pushes the text to the response. The writer is closed here, so
        // this action writes nothing after it.
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "get_fp_setting";
    }

    /**
     * This is the same recursive power modulo c used by the other actions. For example, modPow(2,
     * 10, 1000) becomes 4 * modPow(4, 4, 1000), which reduces to 256, giving 1024 % 1000 = 24.
     */
    private static long modPow(long a, long b, long c) {
        a = a % c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return (modPow((a * a) % c, b / 2, c) % c);
        }
        if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c) % c);
        }
        return 0;
    }

    /**
     * Throws unless the license's exact class is FineLicense or TrailLicense and the code derived
     * from its signature equals the current second modulo 20,000,000.
     */
    private static void checkLicenseClass() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClazz = null;
        Class trailLicenseClazz = null;
        try {
            fineLicenseClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (l.getClass() != fineLicenseClazz && l.getClass() != trailLicenseClazz) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long sign = l.signature();
        long code = modPow(sign, 4922443L, 27578387L);

        long seconds = System.currentTimeMillis() / 1000;
        if (seconds % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Requires FineAssist to declare signature() as native, and requires the code derived from
     * that signature to equal the current ten-second slot, which is a value from 0 to 9999.
     */
    @SuppressWarnings("rawtypes")
    private static void checkFineAssist() {
        Class t = FineAssist.class;
        boolean nativeSign;
        try {
            nativeSign = (t.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeSlot = ((System.currentTimeMillis() / 10000L) % 10000L);
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (nativeSign && timeSlot == code) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
