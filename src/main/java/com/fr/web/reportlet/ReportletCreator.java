/*
 * Picks the weblet for a report template request, and refuses to load unless two time-dependent
 * checks pass. The static block runs both checks before KEY is built, so a failed check throws
 * during class initialisation and no instance ever exists. createWebletByRequest resolves the
 * request path and returns either an OldWeblet or a TemplateReportlet, using the path as given or
 * with an "x" appended. createEmbeddedWeblet accepts only CPT paths and returns null for anything
 * else.
 */
package com.fr.web.reportlet;

import com.fr.base.extension.FileExtension;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.AbstractWebletCreator;
import com.fr.stable.web.PathMarkerImpl;
import com.fr.stable.web.TemplatePathMarker;
import com.fr.stable.web.TemplatePathNode;
import com.fr.stable.web.Weblet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Report creator
 */
public class ReportletCreator extends AbstractWebletCreator {
    /**
     * Private, so KEY is the only instance this class creates.
     */
    private ReportletCreator() {
    }

    static {
        // Static initialisers run in text order, so both checks finish before the KEY initialiser
        // below; either one throwing aborts loading of the class.
        verifyFineAssistSignature();
        verifyLicense();
    }

    // Report template parser identifier
    public final static ReportletCreator KEY = new ReportletCreator();

    /**
     * Report marker
     *
     * @return: Report marker
     */
    public TemplatePathMarker[] queryPathMarker() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new TemplatePathMarker[]{PathMarkerImpl.VIEWLET, PathMarkerImpl.REPORTLET};
    }

    /**
     * Template Extensions
     *
     * @return: Return to the extended class
     */
    public FileExtension suffix() {
        return FileExtension.CPT;
    }

    public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) {
        TemplatePathNode node = queryPath(req);
        String path = node.getPath();
        // This test comes first, so a request that passes it gets the old reportlet even when
        // ext=x is set.
        if (oldWebletOrServletCheck(req, node)) {
            return OldWeblet.asOldReportlet(path);
        }
        // Only the exact value x appends a trailing x, e.g. report.cpt becomes report.cptx; any
        // other or absent value keeps the path.
        if (ComparatorUtils.equals(NetworkHelper.getHTTPRequestParameter(req, "ext"), "x")) {
            return new TemplateReportlet(path + "x");
        }
        return new TemplateReportlet(path);
    }

    @Override
    public Weblet createEmbeddedWeblet(String tplPath, Map<String, Object> parameterMap) {
        // A null path or one without the CPT extension makes the method return null rather than
        // throw.
        if (tplPath != null && matchReportTpl(tplPath)) {
            return new EmbeddedTplReportlet(tplPath, ActorFactory.getActor("page"), parameterMap);
        }

        return null;
    }

    //judge tplPath is a template report
    private boolean matchReportTpl(String tplPath) {
        return FileExtension.CPT.matchExtension(tplPath);
    }

    /**
     * Computes a to the power i modulo b by recursive squaring: an even exponent squares the base
     * and halves i, an odd one takes out one factor. For a=3, i=4, b=5: m=3, then modPow(4,2,5),
     * then modPow(1,1,5) returns 1, which matches 81 mod 5. Because m is reduced below b first,
     * m*m stays well inside the long range for the moduli used here.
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

        // In Java, i % 2 is -1 for a negative odd exponent, so only that case reaches this line. A
        // negative even exponent also ends up here after halving.
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        // Both classes are looked up through the class loader of FineAssist. If either is missing,
        // its variable stays null and the identity comparison below fails for it.
        Class<?> fineLicenseClz = null, trailLicenseClz = null;
        try {
            fineLicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {

        }
        if (license.getClass() != fineLicenseClz && license.getClass() != trailLicenseClz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        // The license signature, raised to a fixed power modulo a fixed modulus, must equal the
        // current Unix time in seconds modulo 20000000. The outcome therefore depends on the
        // second in which this runs.
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssistSignature() {
        boolean isNative = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            // The signature method must be declared native, which is tested through the NATIVE bit
            // of its modifiers.
            isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Current time in ten-second steps, reduced to four digits: 123456789 ms gives 12345 %
        // 10000 = 2345.
        long flag = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);

        if (!isNative || flag != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
