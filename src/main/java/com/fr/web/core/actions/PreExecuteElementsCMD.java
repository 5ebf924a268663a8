/*
 * Handles pre_execute_elements by recalculating a list of named widgets of a form session in one
 * call. It applies the request's parameters to the session and builds a calculation map from
 * _SHOWPARA, _PAPERWIDTH, _PAPERHEIGHT and the form's fit-in-browser flag. It then parses the
 * widgets parameter as a JSON array of names and runs executeMultiElements while holding the
 * session's lock. Nothing is written to the response. Class initialization fails if the static
 * FineAssist or License check throws.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.CalculatorMap;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PreExecuteElementsCMD extends ActionNoSessionCMD {
    public String getCMD() {
        return "pre_execute_elements";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // With no matching form session the command returns without a response body.
        FormSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
        if (sessionIDInfo == null) {
            return;
        }
        // The deal is created before the request parameters are applied to the session, the same
        // order executeForm in PageElementCMD uses.
        RepositoryDeal deal = new RepositoryDeal(req, sessionIDInfo, 96);
        sessionIDInfo.applySessionIDInforParameters(req);

        Map ps = CalculatorMap.createEmptyMap();
        ps.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        ps.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        ps.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        // Unlike executeForm in PageElementCMD, which forces true, the form's own fit-in-browser
        // setting is passed here.
        ps.put("__FIT__", sessionIDInfo.getForm2Show().isFitInBrowser());

        String widgets = WebUtils.getHTTPRequestParameter(req, "widgets");
        // widgets must be JSON array text. Example: ["report0","chart1"] gives names = {report0,
        // chart1}, with each entry read as a string in array order.
        JSONArray array = new JSONArray(widgets);
        String[] names = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            names[i] = array.getString(i);
        }
        // Synchronizes on the session info object, as PageElementCMD does while rendering, so the
        // two cannot run at once on the same object.
        synchronized (sessionIDInfo) {
            sessionIDInfo.executeMultiElements(deal, names, ps);
        }
    }

    /**
     * Computes a^b mod c by halving even exponents and peeling one factor from odd ones. Example:
     * modPow(3, 3, 7) = 3 * modPow(3, 2, 7) = 3 * 2 mod 7 = 6, matching 27 mod 7.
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
     * The license's exact class must be one of two loaded through FineAssist's loader. Then the
     * signature transformed by modPow must equal the current epoch second modulo 20000000.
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

        // Ten-second time slot in 0..9999. It must equal the transformed FineAssist signature, or
        // initialization fails.
        long t = System.currentTimeMillis() / 10000L % 10000;
        long code = FineAssist.signature();
        long y = modPow(code, 17690435, 26693207);
        if (!isSigned || t != y) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + code + "}.");
        }
    }

    static {
        // Runs once on class initialization. The FineAssist check precedes the license check, and
        // a throw from either makes the class unusable.
        verifyFineAssist();
        verifyLicense();
    }
}
