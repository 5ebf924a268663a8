/*
 * Serves embedded web resources for requests whose op is "emb", first dropping the default
 * JavaScript cache when the request carries cmd=refresh or the platform runs in debug mode, then
 * handing request and response to ResourceHelper. Each construction records an embed time through
 * ResourcesModifyManager. Loading the class runs static FineAssist and License checks against the
 * clock. If either check throws, class initialization fails and process is never reached.
 */
package com.fr.web.core.actions;

import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.ResourceHelper;
import com.fr.web.ResourcesModifyManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbResourceOP extends NoSessionIDOPService {
    public EmbResourceOP() {
        // Called on every construction, not on each request.
        ResourcesModifyManager.getInstance().updateEmbTime();
    }

    public String actionOP() {
        return "emb";
    }

    /**
     * 处理请求, 返回请求相应的资源
     *
     * @param req 请求对象
     * @param res 请求作出响应对象
     * @throws Exception 异常抛出
     */
    public void process(HttpServletRequest req,
                        HttpServletResponse res) throws Exception {
        // Clearing before dispatch means the dispatch below cannot be answered from the cache that
        // existed before this request.
        if (needsRefresh(req)) {
            this.clearCache();
        }
        ResourceHelper.dealWithEmbResource(req, res);
    }

    private boolean needsRefresh(HttpServletRequest req) {
        // Either condition alone is enough, so in debug mode the cache is cleared on every request
        // whatever cmd says.
        return ComparatorUtils.equals("refresh", WebUtils.getHTTPRequestParameter(req, "cmd"))
                || StableUtils.isDebug();
    }

    private void clearCache() {
        ResourceHelper.clearDefaultJsCache();
    }

    /**
     * Computes a^b mod c by recursion: an even b squares the base and halves b, and an odd b peels
     * off one factor. Example: modPow(3, 4, 5) reduces to modPow(4, 2, 5), then to modPow(1, 1,
     * 5), which returns 1, matching 81 mod 5. Every product stays below c squared, so it fits in a
     * long for moduli of the size used here.
     */
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return modPow((a * a) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c)) % c;
        }
        return 0;
    }

    /**
     * Accepts the license only if its runtime class is exactly one of two classes loaded through
     * FineAssist's class loader. If the first load fails, the second is never attempted and both
     * references stay null, so no class can match. The license signature is then raised to a fixed
     * power modulo a fixed modulus, and the result must equal the current epoch second reduced
     * modulo 20000000.
     */
    private static void verifyLicense() {
        License v = FRCoreContext.getLicense();
        Class<?> vc = null;
        Class<?> vv = null;
        try {
            vc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            vv = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // Do nothing.
        }
        if (v.getClass() != vc && v.getClass() != vv) {
            throw new RuntimeException("Illegal license class " + v.getClass().getName());
        } else {
            long code = v.signature();
            long y = modPow(code, 4922443, 27578387);
            if (System.currentTimeMillis() / 1000L % 20000000 != y) {
                throw new RuntimeException("Illegal license class signature:{code=" + y + ",signature=" + code + "}.");
            }
        }
    }

    /**
     * 校验FineAssist.signature为本地方法, 且其签名码与当前时间相符
     */
    private static void verifyFineAssist() {
        boolean isSigned;
        try {
            // A missing signature method is rethrown unchecked, which during static initialization
            // aborts loading of the class.
            int modifier = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isSigned = (modifier & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The current time in ten-second units, reduced into 0..9999. The transformed signature
        // must equal this exact value.
        long t = System.currentTimeMillis() / 10000L % 10000;
        long code = FineAssist.signature();
        long y = modPow(code, 17690435, 26693207);
        if (!isSigned || t != y) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + code + "}.");
        }
    }

    static {
        // FineAssist is checked first, so its failure is reported before the license is examined.
        verifyFineAssist();
        verifyLicense();
    }
}
