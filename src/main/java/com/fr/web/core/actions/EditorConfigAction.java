/*
 * Answers the "getEditorConfig" command. It looks up the report session for the given ID and takes
 * the report shown at the reportIndex request parameter as a WriteSheet. It then writes a
 * JavaScript statement that stores that sheet's DOM optimizer output in _g().editConfig at that
 * index. When no session exists, nothing is written. Class loading runs the FineAssist check first
 * and then the license check, and if either one throws, the class is unusable.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.ResourceHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.cal.WriteSheet;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditorConfigAction extends ActionNoSessionCMD{

    static {
        checkFineAssist();
        verifyLicense();
    }

    /**
     * 动作
     *
     * @param req 请求
     * @param res 响应
     * @param sessionID 会话ID
     * @throws Exception Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID,ReportSessionIDInfor.class);
        WriteSheet wb = getReportOfSession(req,sessionIDInfo);

        // A missing parameter defaults to 0, the same default getReportOfSession uses, so both
        // refer to the same report.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);

        if (sessionIDInfo != null) {
            PrintWriter writer = ResourceHelper.createJSWriter(res);
            // "||[]" creates the array on the first response and keeps earlier entries on later
            // ones. For reportIndex 2 the output is
            // _g().editConfig=_g().editConfig||[];_g().editConfig[2]=...; with the optimizer's JS
            // in place of the dots.
            writer.write("_g().editConfig=_g().editConfig||[];_g().editConfig[");
            writer.write(reportIndex+"");
            writer.write("]=");
            wb.getDomOptimizer().writeJS(writer);
            writer.write(";");
            writer.flush();
            writer.close();
        }
    }

    /**
     * Returns null for a missing session. Otherwise it casts the report at reportIndex to
     * WriteSheet, which throws ClassCastException if that report is another kind.
     */
    private WriteSheet getReportOfSession(HttpServletRequest req,ReportSessionIDInfor sessionIDInfo) {
        if (sessionIDInfo == null) {
            return null;
        }
        return (WriteSheet) sessionIDInfo.getReport2Show(WebUtils.getHTTPRequestIntParameter(req,"reportIndex",0));
    }

    /**
     * 返回action对应的名字
     *
     * @return action的名字
     */
    public String getCMD() {
        return "getEditorConfig";
    }

    /**
     * Computes m^n mod z recursively by squaring. modPow(3, 4, 5) becomes modPow(4, 2, 5), then
     * modPow(1, 1, 5), and returns 1, which equals 81 mod 5.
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
     * The license object's class must be identical to FineLicense or TrailLicense from
     * FineAssist's class loader. Otherwise a RuntimeException names the class that failed.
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
        // Passes only if signature^4922443 mod 27578387 equals the current Unix time in seconds
        // modulo 20000000.
        long s = license.signature();
        long signature1 = modPow(s, 4922443, 27578387);
        long signature2 = System.currentTimeMillis()/1000 % 20000000;
        if (signature2 != signature1) {
            throw new RuntimeException("Illegal license class signature:{code=" + signature1 + ",signature=" + s + "}.");
        }
    }

    /**
     * The signature method must be native. FineAssist.signature(), raised to the fixed exponent
     * modulo the fixed modulus, must also match the current ten-second interval modulo 10000.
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
