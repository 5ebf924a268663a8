/*
 * Serves report preview requests and answers last-modified queries for Spring MVC. preview wraps
 * the response for gzip when it can and dispatches the request. It then routes each failure either
 * to logging plus the shared error handler or to a rethrow. In every case it finishes the gzip
 * stream and clears per-thread state. A static block runs a FineAssist check and a license check
 * at class initialization, and the class fails to initialize if either throws.
 */
package com.fr.web.controller;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.VersionTransition;
import com.fr.restriction.MemoryAlarmException;
import org.springframework.web.servlet.mvc.LastModified;
import com.fr.util.OutletUtils;
import com.fr.web.cache.ResourceModify;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.gzip.GZIPResponseWrapper;
import com.fr.web.session.TimeoutSessionException;
import com.fr.web.utils.ThreadLocalUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

public class BaseRequestService implements LastModified {

    public void preview(HttpServletRequest req, HttpServletResponse res, String factoryName) throws Exception {
        HttpServletResponse response = res;
        GZIPResponseWrapper gzipResponse = null;

        try {
            // 初始化请求环境.
            VersionTransition.saveCalculatorContext(req, factoryName);
            // A null wrapper keeps the plain response. Otherwise every later write, including
            // error output from the catch blocks, goes through the wrapper, which the finally
            // block flushes.
            gzipResponse = OutletUtils.initGzipResponseWrapper(req, response);
            if (gzipResponse != null) {
                response = gzipResponse;
            }
            response.addHeader("P3P", "CP=CAO PSA OUR");
            ReportDispatcher.dealWithRequest(req, response);
        } catch(RegistEditionException e) {
            // Registration errors can produce both a JSON body and error-handler output on the
            // same response.
            handleUnRegisterException(req, response, e);
        } catch (MemoryAlarmException e) {
            // Memory alarms and session timeouts are rethrown to the caller rather than rendered,
            // and only the memory alarm is logged here first.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        } catch (TimeoutSessionException e) {
            throw e;
        } catch (IntelligenceLocalizedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, response, e);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, response, e);
        } finally {
            // Runs after success and after every catch, rethrows included, so compressed output is
            // always completed and thread-local values are not carried into the next request on
            // this thread.
            if (gzipResponse != null) {
                gzipResponse.finishResponse();
            }
            ThreadLocalUtils.clear();
        }
    }

    /**
     * 获取最后的修改时间
     *
     * @param request 请求
     * @return 上次修改时间。
     */
    @Override
    public long getLastModified(HttpServletRequest request) {
        // 只有资源请求才支持304。
        String type = WebUtils.getHTTPRequestParameter(request, "resource");
        // Only requests with a resource parameter report a time. The value -1 tells Spring the
        // time is unknown, so no 304 is produced.
        if (type != null) {
            return ResourceModify.getInstance().getLastModifyTime();
        } else {
            return -1L;
        }
    }

    private void handleUnRegisterException(HttpServletRequest req, HttpServletResponse res, RegistEditionException e) throws Exception {
        JSONObject jo = e.handleAjax(WebUtils.getLocale(req));

        // The JSON body is printed only when the result has an exception key. The error is logged
        // and passed to the error handler either way.
        if (jo.has("exception")) {
            WebUtils.printAsJSON(res, jo);
        }
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
        ErrorHandlerHelper.getErrorHandler().error(req, res, e);
    }

    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * Returns x^y mod maxBase by halving even exponents and taking one factor out of odd ones.
     * Intermediate products stay below maxBase squared, so they do not overflow a long here.
     */
    private static long modularPower(long x, long y, long maxBase) {
        x %= maxBase;
        if (y == 0) {
            return 1;
        }
        if (y == 1) {
            return x;
        }
        if (y % 2 == 0) {
            return modularPower((x * x) % maxBase, y / 2, maxBase) % maxBase;
        }
        if (y % 2 == 1) {
            return (x * modularPower(x, y - 1, maxBase)) % maxBase;
        }
        return 0;
    }

    private static void checkLicense() {

        License license = FRCoreContext.getLicense();

        Class fineLicenseClass = null;

        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // Both class references are null if loading failed, and then every license class is
        // rejected.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modularPower(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            isNative = Modifier.isNative(FineAssist.class.getDeclaredMethod("signature").getModifiers());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The number of 10-second windows, taken modulo 10000. The code from the native signature
        // must equal the window current at this call, and a non-native signature fails even when
        // the codes match.
        long currentTime = (System.currentTimeMillis() / 10000) % 10000;
        long signature = FineAssist.signature();
        long code = modularPower(signature, 17690435, 26693207);
        if (isNative && currentTime == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }
}
