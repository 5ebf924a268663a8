/*
 * Routes printer-offset web requests to two action receivers and gives a way to look up the offset
 * for a session. When the class is first initialised, a static block runs two checks, one on the
 * assist class and one on the current license. If either check fails it throws, and neither the
 * service nor its receivers can then be used. Each check compares a modular power of a signature
 * with a value taken from the system clock.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.print.TypeIP;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印偏移的服务
 *
 */
public class PrinterOffsetService implements Service {
    private static boolean initialized = false;
    /*
     * 处理打印偏移请求的接收器
     */
    private RequestCMDReceiver[] requestReceivers = new RequestCMDReceiver[]{
            new PrintOffsetAction(), new PrintOffsetAction2()
    };

    public String actionOP() {
        return "printer_offset";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String urlPath, String op) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, op, requestReceivers);
    }

    /**
     * 获取打印偏移
     *
     * @param sp sp
     * @return 偏移
     */
    public float[] getPrinterOffset(final SessionProvider sp) {
        // Reads the address from the session's web context and the session's web title, and lets
        // PrintOffsetAction resolve the offset with a fresh TypeIP on each call.
        return PrintOffsetAction.resolveOffset(sp.getWebContext().getAddress(), sp.getWebTitle(), new TypeIP());
    }

    static {
        // Runs once, at class initialisation. An exception here fails initialisation, so the class
        // can't be used afterwards. The assist check runs first, and the license check never runs
        // if it throws.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Square-and-multiply modular power. Even exponents square the base and halve y, and odd ones
     * peel off one factor. Example modPow(3, 5, 7): the odd step gives modPow(3,4,7)*3, the even
     * step gives z=9%7=2 and modPow(2,2,7), then z=4 and modPow(4,1,7)=4. Finally 4*3%7=5, which
     * equals 243 mod 7.
     */
    private static long modPow(long x, long y, long n) {
        x = x % n;
        if(y == 0) {
            return 1;
        } else if(y == 1) {
            return x;
        } else if(y % 2 == 0) {
            long z = (x * x % n);
            return modPow(z, y / 2, n) % n;
        } else if(y % 2 == 1) {
            return modPow(x, y - 1, n) * x % n;
        } else {
            return 0;
        }
    }

    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        ClassLoader cl = FineAssist.class.getClassLoader();
        Class loadClass = null;
        Class loadClass1 = null;
        try {
            loadClass = cl.loadClass("com.fr.license.entity.FineLicense");
            loadClass1 = cl.loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        boolean pass = false;
        // If loadClass failed, the reference is still null, and since getClass never returns null,
        // the license can't match it.
        if(l.getClass() == loadClass) {
            pass = true;
        }
        if(l.getClass() == loadClass1) {
            pass = true;
        }
        if(!pass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long s = l.signature();
        long ss = modPow(s, 4922443, 27578387);
        // Seconds since the epoch, reduced mod 20000000, must equal the computed value at the
        // moment of the check.
        if(System.currentTimeMillis() / 1000 % 20000000 != ss) {
            throw new RuntimeException("Illegal license class " + "signature:{code=" + ss + ",signature=" + s + "}."
            );
        }
    }

    private static void verifyFineAssist() {
        boolean b = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            // 256 is Modifier.NATIVE, so b is true only when signature is declared native.
            b = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long cl = System.currentTimeMillis() / 10000 % 10000;
        long abs = FineAssist.signature();
        long ss = modPow(abs, 17690435, 26693207);
        if(!b || cl != ss) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + ss + ",sign=" + abs + "}.");
        }
    }
}
