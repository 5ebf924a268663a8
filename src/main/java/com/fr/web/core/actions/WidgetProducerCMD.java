/*
 * Abstract base for commands that produce content from a template widget. actionCMD finds the
 * session and asks it to identify the widget from the request. It swaps a NameWidget for the
 * widget built from its named configuration, and, if the result is a Producer, passes it to the
 * subclass's buildContent and prints the returned text. A non-widget session, missing widget or
 * non-producer widget ends the request with no output. A failing static FineAssist or License
 * check stops this class and its subclasses from initializing.
 */
package com.fr.web.core.actions;

import com.fr.data.act.Producer;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetProducerCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        TemplateSessionIDInfo info = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        // instanceof is also false for null, so this single test covers both a missing session and
        // a session of another kind.
        if (!(info instanceof WidgetSessionIDInfor)) {
            return;
        }

        Widget w = ((WidgetSessionIDInfor) info).inspectWidget(req, res);
        if (w == null) {
            return;
        }
        if (w instanceof NameWidget) {
            // The name is resolved only once. If the configured widget is itself a NameWidget, it
            // is kept as is, and the Producer test below decides whether it is used.
            w = WidgetManager.getProviderInstance().getWidgetConfig(((NameWidget) w).getName()).toWidget();
        }

        if (!(w instanceof Producer)) {
            return;
        }
        // buildContent runs before any writer is created, so if it throws, this class has printed
        // nothing.
        String content = buildContent(req, res, info, (Producer) w);

        writeResponse(res, content);
    }

    protected abstract String buildContent(HttpServletRequest req, HttpServletResponse res, TemplateSessionIDInfo info, Producer widget)
            throws Exception;

    /**
     * The writer is closed after printing, so all output must come back from buildContent as one
     * string.
     */
    private void writeResponse(HttpServletResponse res, String content) throws IOException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(content);
        writer.flush();
        writer.close();
    }

    /**
     * Modular exponentiation by recursion. Example: modPow(2, 6, 5) reduces to modPow(4, 3, 5) = 4
     * * modPow(4, 2, 5) = 4 * 1 = 4, matching 64 mod 5.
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
     * Rejects a license unless its exact class is one of two loaded through FineAssist's loader,
     * and unless its transformed signature equals the current epoch second modulo 20000000.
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
            int modifier = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isSigned = (modifier & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second time slot in 0..9999. The method must also be declared native for the check
        // to pass.
        long t = System.currentTimeMillis() / 10000L % 10000;
        long code = FineAssist.signature();
        long y = modPow(code, 17690435, 26693207);
        if (!isSigned || t != y) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + code + "}.");
        }
    }

    static {
        // Runs once when the class initializes. A throw here also prevents every subclass from
        // initializing.
        verifyFineAssist();
        verifyLicense();
    }
}
