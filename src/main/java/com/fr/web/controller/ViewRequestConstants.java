/*
 * Holds the request path roots and the JSON content type shared by the view controllers. The path
 * strings are compile-time constants, so references to them, including inside annotations, are
 * inlined and do not initialize this class. CONTENT_TYPE is assigned in the static initializer, so
 * the first read of it runs the FineAssist and license checks and then builds the type from the
 * server charset. A failed check leaves CONTENT_TYPE unreadable and the class unusable.
 */
package com.fr.web.controller;

import com.fr.base.ServerConfig;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewRequestConstants {
    public static final String REPORT_VIEW_PATH = "/view/report";
    public static final String FORM_VIEW_PATH = "/view/form";
    /**
     * The same text as the page controller's class mapping, which writes it out literally instead
     * of using this constant.
     */
    public static final String REPORT_PAGE_PATH = "/view/report/{version}/page";
    public static final String PARAMETER_PATH = "/view/para/{version}";
    public static final String WIDGET_PATH = "/view/widget/{version}";
    public static final String FAVOR_PARAMS_PATH = "/view/favor/params/{version}";
    public static final String CONTENT_TYPE;

    static {
        // Both checks run before CONTENT_TYPE is assigned, so a throw here leaves it unset and
        // makes the class fail to initialize.
        verifyFineAssist();
        verifyLicense();
        // The charset is read once, at class initialization, so later changes to the server
        // charset are not reflected.
        String charset = ServerConfig.getInstance().getServerCharset();
        // With a server charset of UTF-8, this gives "application/json;charset=UTF-8".
        CONTENT_TYPE = "application/json;charset=" + charset;
    }

    /**
     * Computes base^m mod mod by recursive squaring; for example, modPow(3, 5, 7) = 5, which is
     * 243 mod 7. A negative m yields 0.
     */
    private static long modPow(long base, long m, long mod) {
        long remainder = base % mod;
        if (m == 0) {
            return 1;
        } else if(m == 1) {
            return remainder;
        } else if (m % 2 == 0) {
            return modPow(remainder * remainder % mod, m / 2, mod) % mod;
        } else if (m % 2 == 1) {
            return remainder * modPow(remainder, m - 1, mod) % mod;
        }
        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class fineClass = null;
        Class trailClass = null;
        try{
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }

        if (!(license.getClass() == fineClass || license.getClass() == trailClass)){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        // Seconds since the epoch wrapped at 20000000; for example, 40000123 gives 123.
        long time = (System.currentTimeMillis() / 1000)% 20000000;

        if(time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean exist = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // the signature method must be native
            exist = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second steps wrapped at 10000; for example, 123456789 ms gives 2345.
        long time = (System.currentTimeMillis() / 10000)% 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435, 26693207);
        if(!exist || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
