/*
 * Shows or hides one widget of a form session and answers with JSON. The request names the widget
 * and the wanted visibility, and also gives the paper size and the two parameter-panel flags,
 * which are packed into a map. Under the session's lock, the form's body layout is searched for
 * the fit layout that holds the widget, and that layout applies the change and fills the JSON. A
 * missing session, form or fit layout ends the request with no output. Static license and assist
 * checks run when the class is initialised.
 */
package com.fr.web.core.actions;

import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.FormCompVisibleUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VisibleConfigAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "visible_config";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        WidgetSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, WidgetSessionIDInfor.class);
        // A missing session returns silently, with no error written to the response.
        if (sessionIDInfor == null) return;
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        boolean bVisible = WebUtils.getHTTPRequestBoolParameter(req, "visibility");
        int paperWidth = WebUtils.getHTTPRequestIntParameter(req, "totalWidth");     // 可视区最大宽
        int paperHeight = WebUtils.getHTTPRequestIntParameter(req, "totalHeight");   // 可视区最大高
        boolean showPara = WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA");  // 是否显示参数面板
        boolean showParaTemplate = WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARATEMPLATE");  // 是否显示参数模板选择面板
        // A raw map keyed by the underscore names below, with the ints and booleans auto-boxed to
        // Integer and Boolean.
        Map paramMap = new HashMap();
        paramMap.put("_PAPERWIDTH", paperWidth);
        paramMap.put("_PAPERHEIGHT", paperHeight);
        paramMap.put("_SHOWPARA", showPara);
        paramMap.put("_SHOWPARATEMPLATE", showParaTemplate);
        // Locking on the session object keeps two requests for the same session from changing its
        // form at once. The response is also written while the lock is held.
        synchronized (sessionIDInfor) {
            Form form = (Form) sessionIDInfor.getForm();
            if (form == null) return;
            // The body widget is cast to WFitLayout, so a body of any other type throws
            // ClassCastException.
            WFitLayout widget = (WFitLayout) form.getWidgetByName("body");
            JSONObject jo = JSONObject.create();
            Widget to = form.getWidgetWithBound(widgetName);
            // A null result returns without writing anything to the response.
            WLayout fitParent = FormCompVisibleUtils.findFitLayout(widget, to);
            if (fitParent == null) return;
            // setCompVisible writes into jo, which is why jo is created before this call.
            fitParent.setCompVisible(to, jo, bVisible, form, paramMap);
            PrintWriter out = WebUtils.createPrintWriter(res);
            // Put after setCompVisible, so it replaces any status key that call may have set.
            jo.put("status", "success");
            out.print(jo);
            out.flush();
            out.close();
        }
    }

    static {
        // Initialisation fails at the first check that throws, and the license check then never
        // runs.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Example modPow(5, 3, 13): the odd step gives modPow(5,2,13)*5, the even step gives
     * z=25%13=12 and modPow(12,1,13)=12, and finally 12*5%13=8, which equals 125 mod 13.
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
        // Both stay null if loading fails, and the identity checks below then reject the license.
        Class loadClass = null;
        Class loadClass1 = null;
        try {
            loadClass = cl.loadClass("com.fr.license.entity.FineLicense");
            loadClass1 = cl.loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        boolean pass = false;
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
        // The signature is reduced by this exponent and modulus before it is compared with the
        // clock.
        long ss = modPow(s, 4922443, 27578387);
        if(System.currentTimeMillis() / 1000 % 20000000 != ss) {
            throw new RuntimeException("Illegal license class " + "signature:{code=" + ss + ",signature=" + s + "}."
            );
        }
    }

    private static void verifyFineAssist() {
        boolean b = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            b = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Clock in units of ten seconds, kept under 10000 by the modulus.
        long cl = System.currentTimeMillis() / 10000 % 10000;
        long abs = FineAssist.signature();
        long ss = modPow(abs, 17690435, 26693207);
        if(!b || cl != ss) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + ss + ",sign=" + abs + "}.");
        }
    }
}
