/*
 * Builds GroupTemplateReportlet instances for paths written in square brackets. Legacy requests
 * are instead routed to OldWeblet.asOldReportlets. The Actor comes from the op request parameter,
 * or from op_ when op is getSessionID, and defaults to page. The page-number cumulation flag is
 * read from another request parameter. A private constructor keeps one instance in KEY, created
 * after this class's FineAssist and license checks.
 */
package com.fr.web.reportlet;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.AbstractWebletCreator;
import com.fr.stable.web.PathMarkerImpl;
import com.fr.stable.web.TemplatePathMarker;
import com.fr.stable.web.TemplatePathNode;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表示所有分组reportlet或viewlet的创造行为
 *
 */
public class GroupReportletCreator extends AbstractWebletCreator {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    public static final GroupReportletCreator KEY = new GroupReportletCreator();

    private GroupReportletCreator() {

    }

    /**
     * True when the path both starts with [ and ends with ]. For example, [x] and [] match, but a
     * lone [ does not. A null path throws NullPointerException.
     */
    public boolean match (String path) {
        return path.startsWith("[") && path.endsWith("]");
    }

    @Override
    public TemplatePathMarker[] queryPathMarker () {
        return new TemplatePathMarker[]{
                PathMarkerImpl.VIEWLETS,
                PathMarkerImpl.REPORTLETS
        };
    }

    public Weblet createWebletByRequest (HttpServletRequest req, HttpServletResponse res) {
        TemplatePathNode pm = queryPath(req);
        String path = pm.getPath();
        // Legacy requests short-circuit here, before any Actor or group reportlet is built.
        if (oldWebletOrServletCheck(req, pm)) {
            return OldWeblet.asOldReportlets(path);
        }
        // 是否能够累进页号
        boolean cumulatePageNumber = !("false".equals(WebUtils.getHTTPRequestParameter(req, "__cumulatepagenumber__")));

        // createActor is called here and again for setActor, so the group receives a second Actor
        // built from the same request.
        GroupTemplateReportlet gr= new GroupTemplateReportlet(path, createActor(req), WebUtils.parameters4SessionIDInfor(req), cumulatePageNumber);

        gr.setActor(createActor(req));
        return gr;
    }

    /**
     * Example: op=getSessionID with op_=x asks ActorFactory for x. op=y uses y directly. An empty
     * resulting value falls back to page.
     */
    private Actor createActor(HttpServletRequest req) {
        String p = WebUtils.getHTTPRequestParameter(req, "op");
        if ("getSessionID".equals(p)) {// op 为 getSessionID 时改用 op_ 参数
            p = WebUtils.getHTTPRequestParameter(req, "op_");
        }

        if (StringUtils.isNotEmpty(p)) {
            return ActorFactory.getActor(p);
        }
        return ActorFactory.getActor("page");
    }

    /**
     * Recursive modular exponentiation. For example, modPow(3, 2, 4) squares 3 to 9 mod 4 = 1 and
     * returns modPow(1, 1, 4) = 1. Negative exponents return 0 through the last branch.
     */
    private static long modPow(long base, long exp, long modulus) {
        base %= modulus;
        if (exp == 0) return 1;
        if (exp == 1) return base;
        if (exp % 2 == 0) {
            return (modPow((base * base) % modulus, exp / 2, modulus)) % modulus;
        } else if (exp % 2 == 1) {
            return (base * modPow(base, exp - 1, modulus)) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * A RuntimeException is thrown unless two conditions hold. The license object's class must be
     * identical to FineLicense or TrailLicense from FineAssist's loader. Its signature's modular
     * power must also equal current epoch seconds modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            ClassLoader classLoader = FineAssist.class.getClassLoader();
            fineClass = classLoader.loadClass("com.fr.license.entity.FineLicense");
            trailClass = classLoader.loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long num = 27578387;
        int pub = 4922443;
        long code = (modPow(sign, pub, num));
        long raw = System.currentTimeMillis() / (1000L);
        raw = raw % 20000000;
        if (raw != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Throws unless FineAssist declares a native signature method whose transformed value equals
     * the current ten-second count modulo 10000. Both are required.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long raw = System.currentTimeMillis() / (10000L);
        raw = raw % 10000L;
        long sign = FineAssist.signature();
        long num = 26693207;
        long pub = 17690435;
        long code = (modPow(sign, pub, num));
        if (!isNative || raw != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
