/*
 * Receives the "c_cache_excel" command. For a session ID, it caches an uploaded temporary Excel
 * file and then writes that session's sheet names back as JSON text. The caching has to happen
 * first, because the sheet names are then read for the same session ID. Class initialization runs
 * the FineAssist check and then the license check, and each throws a RuntimeException when its
 * clock-derived code does not match.
 */
package com.fr.web.core.actions;

import com.fr.json.revise.EmbedJson;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelCacheCMD implements RequestCMDReceiver {

    private static final long SIGN = 17690435L;
    private static final long MOD = 26693207L;
    private static final long POWER = 4922443L;
    private static final long INIT = 27578387L;
    static {
        // Both checks run once, when the class is initialized; a failure leaves the class
        // unusable, so the command is never served.
        verifyFineAssist();
        checkLicense();
    }

    public ExcelCacheCMD() {
    }

    public String getCMD() {
        return "c_cache_excel";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        // This must come before the sheet-name lookup on the next line, which reads sheet names
        // for the same session ID.
        WebExcelUtils.cacheTMPExcel(request, response, sessionID);
        // The sheet-name result is JSON-encoded and printed as a string into the response body.
        WebUtils.printAsString(response, EmbedJson.encode(WebExcelUtils.getSheetsName(sessionID)));
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        int nativeFlag ;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            int modifiers = method.getModifiers();
            nativeFlag = ((modifiers & Modifier.NATIVE) != 0 ? 1 : 0);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // This is the epoch time in ten-second units mod 10000; for example 123456789000 ms
        // becomes 12345678 and then 5678.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long modPow = modPow(signature, SIGN, MOD);
        // The check passes only when the signature method is native and the code matches the
        // current tick.
        if (nativeFlag == 0 || currentTime != modPow) {
            throw new RuntimeException(new StringBuilder().append("Error to load fine assist").append(", error message:").append("{code=").append(modPow).append(",sign=").append(signature).append("}.").toString());
        }
    }

    // Requires the license to be one of the expected classes and its signature to match the current time window.
    private static void checkLicense() {
        long signature;
        long currentTime;
        long modPow;
        License lic ;
        Class fineLic ;
        Class trailLic;

        lic = FRCoreContext.getLicense();
        fineLic = null;
        trailLic = null;
        try {
            fineLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        // The match is by exact class identity against the two loaded classes; a class that fails
        // to load leaves null, which no license object matches.
        if (lic.getClass() != fineLic && lic.getClass() != trailLic) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        signature = lic.signature();
        modPow = modPow(signature, POWER, INIT);
        // This is epoch seconds mod 20000000; for example 123456789000 ms becomes 123456789 and
        // then 3456789.
        currentTime = System.currentTimeMillis() / 1000 % 20000000;
        if (currentTime != modPow) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + modPow + ",signature=" + signature + "}" + ".");
        }
    }

    // Recursive modular exponentiation: base^exponent mod m.
    private static long modPow(
            long base,
            long exponent,
            long m) {
        // Reducing first bounds a below m; both moduli used here are under 2^25, so a*a fits in a
        // long.
        long a = base % m;
        if (exponent == 0) {
            return 1 ;
        }
        if (exponent == 1) {
            return a;
        }
        // Even case: the base is squared and the exponent halved. modPow(3, 4, 5) goes to (4, 2,
        // 5), then to (1, 1, 5), which returns 1.
        if ((exponent & 1) == 0) {
            long pow3 = modPow((a * a) % m, exponent / 2, m);
            return pow3 % m;
        }
        // Odd case: one factor of a is taken out, so modPow(2, 3, 5) = 2 * 4 mod 5 = 3.
        if((exponent & 1) == 1) {
            return (a * modPow(a, exponent - 1, m)) % m;
        }
        return 0 ;
    }
}
