/*
 * Renders the server-printer dialog for the "read_print_server_dialog" command. It looks up the
 * report session and turns the session's server printer names into an HTML select whose first
 * option is preselected. It then fills the printServer.html template with that markup and an
 * optional page number. An unknown session goes to the error handler instead, and nothing is
 * rendered. Loading the class runs the FineAssist and license checks, and a failure there stops
 * the class from initializing.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintServerDialogAction extends ActionNoSessionCMD {

    static {
        checkFineAssist();
        checkLicense();
    }

    public PrintServerDialogAction() {
    }

    public String getCMD() {
        return "read_print_server_dialog";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // A null session info ends the request here. The error text names both the command and the
        // rejected session ID.
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            String[] printerNames = reportSessionIDInfor.getServerPrinterNames();
            StringBuffer buffer = new StringBuffer();
            buffer.append("<select name='serverPrinter' style='width:360px'>");

            // An empty name array still produces an empty select element.
            for(int i = 0; i < printerNames.length; ++i) {
                String printerName = printerNames[i];
                String selected = "";
                // Only index 0 gets the selected attribute, so the first printer in the session's
                // list is the default choice.
                if (i == 0) {
                    selected = " selected ";
                }

                buffer.append("<option value='");
                // Each name is used as both the option value and its visible label.
                buffer.append(printerName);
                buffer.append('\'');
                buffer.append(selected);
                buffer.append('>');
                buffer.append(printerName);
                buffer.append("</option>");
            }

            buffer.append("</select>");
            Map map = new HashMap();
            // The StringBuffer itself goes into the map and is the template's value for
            // PrinterServerNameList.
            map.put("PrinterServerNameList", buffer);
            // The pn parameter is copied only when present, so the template gets no pageIndex key
            // when the request omits it.
            String pageIndex = WebUtils.getHTTPRequestParameter(req, "pn");
            if (pageIndex != null) {
                map.put("pageIndex", pageIndex);
            }

            String templatePath = "/com/fr/web/core/dialog/printServer.html";
            WebUtils.writeOutTemplate(templatePath, res, map);
        }
    }

    // Computes (base ^ exponent) mod modulus recursively.
    private static long modPow(long base, long exponent, long modulus) {
        // Each call halves the exponent or drops it by one, so the recursion stays short even for
        // an exponent in the millions.
        base %= modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, modulus) % modulus : 0L;
        }
    }

    // Verifies the license class and that its signature matches the current time code.
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            // Only FineLicense and TrailLicense are accepted, and the getClass identity test
            // rejects their subclasses too.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        if (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
            long signature = license.signature();
            // This is seconds since the epoch modulo 20,000,000. modPow of the license signature
            // must produce the same value, or class loading fails with both numbers in the
            // message.
            if (System.currentTimeMillis() / 1000L % 20000000L != modPow(signature, 4922443L, 27578387L)) {
                throw new RuntimeException("Illegal license class signature:{code=" + modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
            }
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
    }

    // Verifies that FineAssist.signature is native and its signature matches the current time code.
    private static void checkFineAssist() {
        boolean isNative;
        try {
            String methodName = "signature";
            Method signatureMethod = FineAssist.class.getDeclaredMethod(methodName, (Class[])null);
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Dividing by 10,000 ms gives ten-second steps wrapped at 10,000, so a signature that
        // matches in one step fails in the next.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
