package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A helper super class for get action of paging.
 *
 */
public class ReportPageHelper {

    /**
     * Requires signature() to be native and its transformed value to equal a clock code that
     * changes every ten seconds and cycles through 0 to 9999. Otherwise it throws.
     */
    private static void initFineAssist() {
        boolean b;
        try {
            // signature() must be a native method
            b = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long code = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long mod_code = modPow(sign, 17690435, 26693207);
        if (!b || code != mod_code) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + mod_code + ",sign=" + sign + "}.");
        }
    }

    static {
        // Both checks run once when the class initializes, including when a subclass is first
        // loaded. A throw fails initialization.
        ReportPageHelper.initFineAssist();
        ReportPageHelper.checkLicense();
    }

    /**
     * Retrieve report session information by report session id.
     *
     * @param session session id
     * @return report session infor.
     */
    protected ReportSessionIDInfor getSessionInfo(String session) {
        // The session is looked up by id and typed as ReportSessionIDInfor.
        return SessionPoolManager.getSessionIDInfor(session, ReportSessionIDInfor.class);
    }

    /**
     * Retrieve the report page for the page number in the request
     *
     * @param req   request
     * @param infor report session infor
     * @return report page provider.
     */
    protected ReportPageProvider getReportPage(HttpServletRequest req, ReportSessionIDInfor infor) {
        // The page number comes from the request. Because this delegates to getReportPageByNumber,
        // an override of that method changes both lookups.
        return this.getReportPageByNumber(req, infor, WebUtils.receivePageNumber(req));
    }

    /**
     * Retrieve the report page for the given page number
     *
     * @param req        request
     * @param infor      report session infor
     * @param pageNumber page number
     * @return report page provider.
     */
    protected ReportPageProvider getReportPageByNumber(HttpServletRequest req, ReportSessionIDInfor infor, int pageNumber) {
        // The page number is passed to the session unchanged, so any range handling is left to
        // getReportPage.
        return infor.getReportPage(pageNumber);
    }

    /**
     * This is recursive square-and-multiply for a^b mod n. For example, modPow(3, 4, 5): 3 squared
     * is 9 % 5 = 4, 4 squared is 16 % 5 = 1, and 81 % 5 = 1.
     */
    private static long modPow(long a, long b, long n) {
        a %= n;
        if (b == 0) return 1;
        else if (b == 1) return a;
        else if (b % 2 == 0) {
            long num = modPow((a * a) % n, b / 2, n) % n;
            return num;
        } else if (b % 2 == 1) {
            long num = a * modPow(a, b - 1, n) % n;
            return num;
        } else {
            return 0;
        }
    }

    /**
     * Accepts only the exact FineLicense or TrailLicense class from FineAssist's class loader. A
     * subclass or a class from another loader fails.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            // 抛异常
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long mod_sign = modPow(sign, 4922443, 27578387);
        // For example, millis 1,234,567,890 gives 1,234,567. The code wraps at 20,000,000 and
        // changes every second.
        long check_code = (System.currentTimeMillis() / 1000) % 20000000;
        if (check_code != mod_sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + mod_sign + ",signature=" + sign + "}.");
        }
    }
}
