/*
 * Static helpers. getTplParameters reads a template file and converts its parameters into a JSON
 * array. The two createEmbeddedReportlet overloads build an EmbeddedTplReportlet with or without a
 * parameter map. When the class is first initialised, a static block verifies the FineAssist
 * signature and then the license; if either throws, the class cannot be used.
 */
package com.fr.web.reportlet;

import com.fr.base.Parameter;
import com.fr.base.parameter.TransmitParameters;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ArrayUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * ReportletUtils
 */
public class ReportletUtils {

    /**
     * Private constructor, so the class cannot be instantiated from outside.
     */
    private ReportletUtils() {
    }

    /**
     * get Parameters JSOnarray from template
     *
     * @param tplPath tplPath
     * @return the JSONarray
     */
    public static JSONArray getTplParameters(String tplPath) {
        // Starts empty and is returned unchanged when reading fails, when the template has no
        // parameters, or when JSON conversion throws.
        JSONArray parameters = new JSONArray();
        Parameter[] tplParameters = null;
        // Any failure while reading is logged and swallowed, which leaves tplParameters null.
        try {
            TemplateWorkBook tpl = TemplateWorkBookIO.readTemplateWorkBook(tplPath);
            tplParameters = tpl.getParameters();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Guards against both null and zero-length arrays, so the JSON step runs only when there
        // is at least one parameter.
        if (ArrayUtils.isNotEmpty(tplParameters)) {
            TransmitParameters transParas = new TransmitParameters(tplParameters);
            try {
                parameters = transParas.createJSON();
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return parameters;
    }

    /**
     * Embedded cpt
     *
     * @param filePath filePath
     * @param actor    actor
     * @param ps       ps
     * @return EmbeddedTplReportlet returned
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String filePath, Actor actor, Map ps) {
        return new EmbeddedTplReportlet(filePath, actor, ps);
    }

    /**
     * Embedded cpt
     *
     * @param filePath filePath
     * @param actor    actor
     * @return EmbeddedTplReportlet returned
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String filePath, Actor actor) {
        return new EmbeddedTplReportlet(filePath, actor);
    }

    static {
        // Runs once, on first initialisation. A throw here reaches the first caller as an
        // ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
        verifyFineAssistSignature();
        verifyLicense();
    }

    /**
     * Modular power by recursion. For the odd case modPow(2,3,5): m=2, so the result is
     * 2*modPow(2,2,5) % 5. modPow(2,2,5) is modPow(4,1,5) = 4, so the result is 8 % 5 = 3,
     * matching 2^3 mod 5.
     */
    private static long modPow(long a, long i, long b) {
        long m = a % b;
        if (i == 0) {
            return 1;
        } else if (i == 1) {
            return m;
        } else if (i % 2 == 0) {
            return modPow((m * m) % b, i / 2, b) % b;
        } else if (i % 2 == 1) {
            return (m * modPow(m, i - 1, b)) % b;
        }

        return 0L;
    }

    /**
     * Accepts only a license whose runtime class is exactly one of the two loaded classes. A
     * subclass of either fails the identity test.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClz = null, trailLicenseClz = null;
        try {
            fineLicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {

        }
        if (license.getClass() != fineLicenseClz && license.getClass() != trailLicenseClz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        // Worked case: with currentTimeMillis at 1234567000, the required code is 1234567, because
        // that is already below the 20000000 modulus.
        if (System.currentTimeMillis() / 1000 % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws in three cases: FineAssist has no signature method (the NoSuchMethodException is
     * wrapped), that method is not native, or its transformed result does not match the current
     * ten-second time slot.
     */
    private static void verifyFineAssistSignature() {
        boolean isNative = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long flag = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);

        if (!isNative || flag != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
