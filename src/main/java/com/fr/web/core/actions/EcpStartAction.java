/*
 * Serves the ecp_start command without a session. It writes one of two HTML templates, each with
 * an empty model map, and the choice depends on whether XMLEncryptUtils currently holds a
 * non-empty key. Loading the class first runs verifyAssist and then verifyLicense. A
 * RuntimeException from either one aborts class initialization, so the action only becomes usable
 * once both checks pass. checkRootLogin compares request credentials with the root account;
 * actionCMD does not call it.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化并返回登录界面，显示加密失败/重置界面
 */
public class EcpStartAction extends ActionNoSessionCMD {

    static {
        // The exception thrown by a failing check in a static initializer reaches the first user
        // of the class wrapped in ExceptionInInitializerError.
        verifyAssist();
        verifyLicense();
    }

    public String getCMD() {
        return "ecp_start";
    }

    public void actionCMD(final HttpServletRequest req, final HttpServletResponse res, String sessionID) throws Exception {

        // A non-empty key selects the failure/reset page. A null or empty key selects the
        // first-time encryption page.
        if (StringUtils.isNotEmpty(XMLEncryptUtils.getKEY())) {
            //加密失败/重置界面
            WebUtils.writeOutTemplate("/com/fr/web/html/ecp_re.html", res, new HashMap());
        } else {
            //加密初始化界面
            WebUtils.writeOutTemplate("/com/fr/web/html/ecp_encode.html", res, new HashMap());
        }
    }

    /**
     * Returns true only when both the fine_username and fine_password request parameters equal the
     * root manager's name and password from the current privilege provider.
     */
    protected boolean checkRootLogin(HttpServletRequest req) {
        String un = WebUtils.getHTTPRequestParameter(req, "fine_username");
        String pw = WebUtils.getHTTPRequestParameter(req, "fine_password");

        PrivilegeManagerProvider privilege = PrivilegeManager.getProviderInstance();

        return ComparatorUtils.equals(un, privilege.getRootManagerName())
                && ComparatorUtils.equals(pw, privilege.getRootManagerPassword());

    }

    /**
     * Computes a to the power b, modulo p, by recursive square-and-multiply: even b squares the
     * base and halves b, odd b peels off one factor. Example powMod(2, 3, 5): odd, so 2 *
     * powMod(2, 2, 5) % 5; that call squares to 4 with b 1 and returns 4; the result is 8 % 5 = 3.
     * A negative b ends in the else branch and yields 0.
     */
    private static final long powMod(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }

        if (b % 2 == 0) {
            return powMod(a * a % p, b / 2, p) % p;
        } else if (b % 2 == 1) {
            return a * powMod(a, b - 1, p) % p;
        } else {
            return 0;
        }
    }

    /**
     * The license must be exactly FineLicense or TrailLicense, loaded through FineAssist's class
     * loader; a subclass fails the == test. If either class cannot be loaded, its variable stays
     * null and that branch cannot match. The license signature, raised to a fixed exponent modulo
     * a fixed modulus, must then equal the current epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License licen = FRCoreContext.getLicense();
        Class clss = null;
        Class clss2 = null;
        try {
            clss = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clss2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //不予置理
        }
        if (licen != null && licen.getClass() == clss || licen != null && licen.getClass() == clss2) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + licen.getClass().getName());
        }
        long signature = licen.signature();
        long sign = powMod(signature, 4922443l, 27578387);
        long timeStamp = System.currentTimeMillis() / 1000;
        if (timeStamp % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    /**
     * Passes only when FineAssist declares a native no-argument signature() and its result, run
     * through powMod with fixed constants, equals the current time counted in 10-second steps,
     * modulo 10000.
     */
    private static void verifyAssist() {
        boolean asig = true;
        try {
            asig = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeStamp = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435l, 26693207);

        if (!asig || timeStamp != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
