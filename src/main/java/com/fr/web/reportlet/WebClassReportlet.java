/*
 * Wraps another Reportlet and attaches a class path to its results. Report creation and session
 * info are delegated to the wrapped instance, and a created workbook is wrapped in a
 * WebClassTemplateWorkBook that carries classPath. The same two verification checks run once at
 * class initialisation and block use of the class if either throws.
 */
package com.fr.web.reportlet;

import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WebClassTemplateWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebClassReportlet extends Reportlet {
    static {
        verifyFineAssistSignature();
        verifyLicense();
    }

    private String classPath;
    /**
     * Does all the real work. It must be non-null, because createReport and createSessionIDInfor
     * call it without checking.
     */
    private Reportlet reportlet;

    public WebClassReportlet(String classPath, Reportlet reportlet) {
        this.classPath = classPath;
        this.reportlet = reportlet;
    }

    /**
     * Set Template Report Path
     *
     * @param classPath 模板报表包路径
     */
    public void setTplPath(String classPath) {
        // Affects only workbooks created afterwards; wrappers already built keep the class path
        // they were given.
        this.classPath = classPath;
    }

    /**
     * Set Parameter Map
     *
     * @param map
     */
    public void setParameterMap(Map map) {
        // 空实现
    }

    /**
     * Create a report
     *
     * @return the wrapped template workbook, or null if none was created
     */
    @Override
    public TemplateWorkBook createReport(ReportletRequest reportRequest) throws WebletException {
        TemplateWorkBook book = reportlet.createReport(reportRequest);
        // A null book from the delegate is passed on as null instead of being wrapped.
        return book != null ? new WebClassTemplateWorkBook(classPath, book) : null;
    }

    /**
     * save SessionID Information
     */
    @Override
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String sessionID, Map<String, Object> parameterMap) throws WebletException {
        // Session info comes straight from the delegate; classPath plays no part here.
        return reportlet.createSessionIDInfor(request, sessionID, parameterMap);
    }

    /**
     * Used by both checks below. For modPow(5,2,7): m=5, the even branch calls modPow(25 % 7 = 4,
     * 1, 7), which returns 4, matching 25 mod 7.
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
     * If the class lookup fails, both class variables stay null, so every license object is
     * rejected with the class-name message before its signature is read.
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
        if (System.currentTimeMillis() / 1000 % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * The native test and the time-slot test are combined with OR, so failing either one throws
     * the same error, which includes the computed code and the raw signature.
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
        // Raised to a fixed exponent modulo a fixed modulus; the result must equal flag, a value
        // from 0 to 9999.
        long code = modPow(signature, 17690435L, 26693207L);

        if (!isNative || flag != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
