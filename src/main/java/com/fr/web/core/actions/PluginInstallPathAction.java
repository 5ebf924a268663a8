/*
 * Answers a no-session command with the absolute URL of a print plugin installer. The install path
 * from the configuration provider is resolved under the web root and checked on disk. If the file
 * is present, the path is joined to the request's scheme, host, port and context path. A missing
 * file is logged and the response body is left empty. The static initializer runs two time-based
 * signature checks that share a modPow helper.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginInstallPathAction extends ActionNoSessionCMD {
    public PluginInstallPathAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The writer is opened first so it is flushed and closed on both branches.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        // The sessionID comes from a request parameter, and its session info feeds the
        // ReportRepositoryDeal that the config provider uses to pick the install path.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        ReportRepositoryDeal repositoryDeal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        String webRootPath = FRContext.getCommonOperator().getWebRootPath();
        String flashInstallPath = ConfigManager.getProviderInstance().getFlashInstallPath(repositoryDeal);
        File file = new File(webRootPath + flashInstallPath);
        if (!file.exists()) {
            FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_NS_Print_Plugin"));
        } else {
            // Separators are converted to '/', so a path such as \plugin\setup.exe becomes
            // /plugin/setup.exe in the URL. The port is included even when it is the scheme's
            // default.
            String result = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath() + flashInstallPath.replace(File.separatorChar, '/');
            pw.write(result);
        }

        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "get_fp_installpath";
    }

    /**
     * Modular exponentiation by repeated squaring; mod stays under 2^25 at every call here, so
     * products fit in a long. An exponent of 0 gives 1 whatever the base.
     */
    private static long modPow(long base, long exponent, long mod) {
        base %= mod;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            base = base * base % mod;
            return modPow(base, exponent / 2L, mod) % mod;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, mod) % mod : 0L;
        }
    }

    /**
     * Throws unless the license's runtime class is exactly the loaded FineLicense or TrailLicense
     * class and its signature, raised to 4922443 mod 27578387, equals the epoch second mod
     * 20,000,000. Classes that cannot be loaded stay null and so fail the match.
     */
    private static void checkLicenseClass() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long s = license.signature();
            long code = modPow(s, 4922443L, 27578387L);
            long now = System.currentTimeMillis() / 1000L;
            if (now % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + s + "}.");
            }
        }
    }

    /**
     * Requires FineAssist.signature to be native and its modPow result to equal the current
     * 10-second window number mod 10,000, which changes every ten seconds.
     */
    private static void checkAssistSignature() {
        boolean isNative;
        try {
            // 0x100 is the native modifier bit
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (!isNative || now != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    static {
        // The assist signature is checked first, then the license, and either exception aborts
        // class initialization.
        checkAssistSignature();
        checkLicenseClass();
    }
}
