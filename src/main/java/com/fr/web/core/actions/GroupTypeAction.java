/*
 * Serves the "view_group_gettype" command, which reports what kind of value a box's field holds.
 * The handler looks up the session, resolves the box from the request, and reads the per-session
 * map stored under "fr_analy_filterinfo". It classifies the target of the first holder for that
 * box and writes JSON with "type" (0 number, 1 date, 2 anything else) or "error". A static block
 * runs two checks when the class loads, and either one can throw and abort loading.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得需字段展开的字段类型
 */
public class GroupTypeAction extends AnalysisElementHelper implements ActionCMD {

    static {
        // Runs once at class initialisation, FineAssist check first and then the license. A
        // RuntimeException from either fails initialisation, so the command class cannot be used.
        checkFineAssist();
        checkLicense();
    }

    public String getCMD() {
        return "view_group_gettype";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // A missing session goes to the error handler, and nothing is written to the writer below.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.
                getSessionIDInfor(sessionID, ReportSessionIDInfor.class);

        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        BoxElementBox box = getBoxFromRequest(req, sessionIDInfor);
        JSONObject json = new JSONObject();
        // The writer is opened before branching so that every outcome is written and closed. When
        // no type is found, that output is just "{}".
        PrintWriter writer = WebUtils.createPrintWriter(res);

        if (box == null) {
            json.put("error", "Wrong Submit Info!");
        } else {
            try {
                @SuppressWarnings("unchecked")
                Map<BoxElementBox, CellElementHolder[]> filterInfo = (Map<BoxElementBox, CellElementHolder[]>) sessionIDInfor.getAttribute("fr_analy_filterinfo");
                if (filterInfo != null) {
                    CellElementHolder[] cells = filterInfo.get(box);
                    if (!ArrayUtils.isEmpty(cells)) {
                        // Only the first holder is classified; the rest of the array is ignored.
                        json.put("type", getValueType((cells[0]).getTarget()));
                    }
                }
            } catch (UnsupportedOperationException ue) {
                // An UnsupportedOperationException raised while reading the holder becomes the
                // "error" text instead of propagating.
                json.put("error", ue.getMessage());
            }
        }
        writer.write(json.toString());
        writer.flush();
        writer.close();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    /**
     * 取ValueType
     */
    private static int getValueType(Object value) {
        // A FormulaHolder is unwrapped recursively through its formula result. For example, a
        // formula yielding Integer 5 gives 0. A null value matches no instanceof and gives 2.
        if (value instanceof Number) {
            return 0;
        } else if (value instanceof Date) {
            return 1;
        } else if (value instanceof FormulaHolder) {
            return getValueType(((FormulaHolder) value).getFormula().getResult());
        } else {
            return 2;
        }
    }

    /**
     * Modular power by recursive squaring. Even exponents square the reduced base and halve the
     * exponent; odd ones peel off one factor. Trace for (3, 5, 7): 3·f(3,4), f(3,4) becomes
     * f(2,2), then f(4,1) is 4, and 3·4 = 12 mod 7 = 5, which matches 243 mod 7. Negative
     * exponents fall through to 0.
     */
    private static long modPow24(long data, long pow, long mod) {
        long dataMod = data % mod;

        if (pow == 0) {
            return 1;
        }

        if (pow == 1) {
            return dataMod;
        }

        if (pow % 2 == 0) {
            return modPow24((dataMod * dataMod) % mod, pow / 2, mod) % mod;
        }

        if (pow % 2 == 1) {
            return (dataMod * modPow24(dataMod, pow - 1, mod)) % mod;
        }

        return 0;
    }

    /**
     * The license must be exactly one of the two loaded classes, so subclasses fail. If neither
     * class loads, both references stay null and every license fails. A null license throws
     * NullPointerException at getClass.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicClazz = null;
        Class<?> trialLicClazz = null;
        try {
            fineLicClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != fineLicClazz && license.getClass() != trialLicClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        // The signature is raised to a fixed exponent under a fixed modulus. The result must equal
        // the current epoch seconds mod 20000000.
        long data = modPow24(sign, 4922443L, 27578387L);

        if ((System.currentTimeMillis() / 1000L) % 20000000L != data) {
            throw new RuntimeException("Illegal license class signature:{code=" + data + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        int code;
        try {
            // A nonzero code means signature is declared native. A missing method is rethrown
            // wrapped.
            code = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Time in 10-second units, mod 10000, is the value the transformed signature must match.
        long data = (System.currentTimeMillis() / 10000L) % 10000L;
        long sign = FineAssist.signature();
        long signData = modPow24(sign, 17690435L, 26693207L);

        if ((code == 0) || data != signData) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signData + ",sign=" + sign + "}.");
        }
    }
}
