/*
 * Serves the "fr_utils" operation by handing requests to a fixed table of no-session utility
 * actions, after a root privilege check. WebActionsDispatcher picks the matching action from that
 * table. The static block runs the same FineAssist and license checks as the other action classes,
 * so a failed check stops this class from initializing.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.privilege.PrivilegeManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrUtilsDispatcher extends NoSessionIDService{
    /**
     * Created per dispatcher instance. These seven commands are the only ones reachable through
     * this operation.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new TableDataNameAction(),
            new TableDataColumnCMD(),
            new AvailableFontAction(),
            new ReportletsTreeAction(),
            new GarbageCollectAction(),
            new PaperSizeAction(),
            new RemoveLicenseAction()
                    };
    
    @Override
    public String actionOP() {
       return "fr_utils";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // A request that fails the root check stops here and nothing is dispatched. checkIsRoot
        // receives the response as well as the request.
        if(!PrivilegeManager.checkIsRoot(req, res)) return;
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
    
    static {
    
        // FineAssist is checked before the license, and the first failure ends class
        // initialization.
        verifyFineAssist();
        verifyLicense();
    }
    
    /**
     * Computes base^exponent mod m recursively. Because b is reduced mod m first, each product
     * multiplies two values smaller than m in magnitude.
     */
    private static long modPow(long base, long exponent, long m) {
    
        long e = exponent;
        long b = base % m;
        if (e == 0) return 1;
        if (e == 1) return b;
        if (e % 2 == 0) {
            return (modPow((b * b) % m, e / 2, m) % m);
        } else if (e % 2 == 1) {
            return (b * modPow(b, e - 1, m)) % m;
        } else {
            return 0;
        }
    }
    
    /**
     * License check: the class must be one of the two loaded entity classes, and the transformed
     * signature must equal epoch seconds mod 20000000.
     */
    private static void verifyLicense() {
    
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long decodeData = modPow(sign, 4922443L, 27578387L);
        long t = (System.currentTimeMillis() / 1000) % 20000000;
        if (t != decodeData) {
            throw new RuntimeException("Illegal license class signature:{code=" + decodeData + ",signature=" + sign + "}.");
        }
    }
    
    /**
     * FineAssist check: signature must be native, and its transformed value must equal the current
     * ten-second count mod 10000.
     */
    private static void verifyFineAssist() {
    
        int checkResult = 0;
        try {
            int flag = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            checkResult = (flag & Modifier.NATIVE) != 0 ? 1 : 0;
        } catch (NoSuchMethodException ignore) {
            throw new RuntimeException(ignore);
        }
        long t = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long decodeData = modPow(sign, 17690435, 26693207);
        if (checkResult == 0 || t != decodeData) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + decodeData + ",sign=" + sign + "}.");
        }
    }
	
}
