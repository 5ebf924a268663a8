/*
 * Sends each HTTP request through a cluster redirect interceptor before the base servlet handles
 * it, and checks a native signature and the license when the class loads. The static block runs
 * checkFineAssist and then checkLicense once, at class initialisation. If either throws,
 * initialisation fails and the servlet cannot be used. init must build the interceptor before
 * service runs, because service reads that field on every HTTP request.
 */
package com.fr.web;

import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.cluster.ReportClusterRedirectInterceptor;

import java.io.IOException;
import java.lang.reflect.Modifier;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportServlet extends BaseServlet {
    /**
     * Created once in init, flagged as the report servlet's interceptor, and shared by every
     * request this servlet handles.
     */
    private ReportClusterRedirectInterceptor reportClusterRedirectInterceptor;

    static {
        checkFineAssist();
        checkLicense();
    }

    public void init() throws ServletException {
        reportClusterRedirectInterceptor = new ReportClusterRedirectInterceptor();
        reportClusterRedirectInterceptor.setReportServlet(true);
    }

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        // Non-HTTP requests skip the interceptor and go straight to the base servlet.
        if (req instanceof HttpServletRequest) {
            try {
                // false means the interceptor has already answered with a redirect, so
                // super.service must not run as well. Any exception here, such as a failed
                // response cast or an interceptor that was never created, is only logged, and the
                // request falls through to normal handling.
                boolean pass = reportClusterRedirectInterceptor.preHandle((HttpServletRequest) req, (HttpServletResponse) res, null);
                if (!pass) {
                    FineLoggerFactory.getLogger().debug("ReportServlet cluster redirect {} {}", ((HttpServletRequest) req).getRequestURI(), ((HttpServletRequest) req).getQueryString());
                    return;
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        super.service(req, res);
    }

    /**
     * Computes a to the power m, modulo n, by recursion: an even m squares the base and halves m,
     * an odd m peels off one factor. A negative m matches neither branch and gives 0. Example:
     * modPow(3, 4, 7) becomes modPow(2, 2, 7), then modPow(4, 1, 7), which returns 4.
     */
    private static long modPow(long a, long m, long n) {
        long mA = a % n;
        if (m == 0) return 1;
        if (m == 1) return mA;
        if (m % 2 == 0) return (modPow((mA * mA) % n, m / 2, n)) % n;
        if (m % 2 == 1) return (mA * modPow(mA, m - 1, n)) % n;
        return 0;
    }

    //校验license
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) { }

        // A class that fails to load leaves its variable null, and no real class equals null, so
        // then only the other class can match.
        if (license.getClass() != fineLicenseClass && license.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long s = license.signature();
        long code = modPow(s, 4922443, 27578387);
        // Passes only when the value derived from the signature equals the current Unix second
        // modulo 20000000.
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + s + "}.");
        }
    }

    //校验assist的signature方法是不是为native
    private static void checkFineAssist() {
        boolean isNative = true;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            if ((modifiers & Modifier.NATIVE) == 0) {
                isNative = false;
            }

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Despite the name, this counts ten-second intervals since the epoch, modulo 10000.
        long millis = System.currentTimeMillis() / 10000 % 10000;
        long s = FineAssist.signature();
        long code = modPow(s, 17690435, 26693207);
        if (!isNative || millis != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + s + "}.");
        }
    }
}
