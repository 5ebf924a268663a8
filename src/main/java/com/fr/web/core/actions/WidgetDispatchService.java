/*
 * Handles the "widget" op by passing the request on to one of two widget command receivers.
 * process reads the cmd parameter, falling back to getdata, and
 * WebActionsDispatcher.dealForActionCMD chooses the matching receiver from the array. A static
 * block runs the shared verification checks at class load.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控件请求的转发处理类
 */
public class WidgetDispatchService extends NoOPService {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Each service instance holds its own receiver objects; the dispatcher picks one by comparing
     * cmd values.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new WidgetDataAction(),
            new ViewValueAction()
    };

    @Override
    public String actionOP() {
        // This is the op value under which requests are routed to this service.
        return "widget";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A missing or empty cmd is treated as getdata.
        if (StringUtils.isEmpty(cmd)) {
            cmd = "getdata";
        }

        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers, cmd);
    }

    /**
     * This is the same modular exponentiation helper used by the verification checks in the other
     * actions.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long b = base % modulus;
        if(exponent == 0L) {
            return 1L;
        }
        else if(exponent == 1L) {
            return b;
        }
        else if(exponent % 2L == 0L) {
            long t = modPow(b * b % modulus, exponent / 2L, modulus);
            return t % modulus;
        }
        else if(exponent % 2L == 1L) {
            return b * modPow(b, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    /**
     * This rejects any license whose class is not one of the two named classes, or whose
     * transformed signature does not match the current second count.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class license_class = null, trail_license_class = null;
        try {
            license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail_license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException e) {
        }

        if(trail_license_class != license.getClass() && license_class != license.getClass()) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        //判断时间对不对。检查
        long sign = license.signature();
        long v = modPow(sign, 4922443, 27578387);
        if(((System.currentTimeMillis() / 1000L) % 20000000) != v) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" + v + ",signature=" + sign + "}.");
        }
    }

    /**
     * This requires a native FineAssist.signature whose transformed value equals the current
     * ten-second slot modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean signatureNative = true;
        try {
            signatureNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch(NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = (System.currentTimeMillis() / 10000L) % 10000;
        long sign = FineAssist.signature();
        long v = modPow(sign,17690435L, 26693207L);
        if(!signatureNative || time != v) {
            throw new RuntimeException(
                    "Error to load fine assist, error message:{code=" + v + ",sign=" + sign + "}.");
        }
    }
}
