/*
 * Answers the view_get_filter_item command with a JSON object describing the filter choices kept
 * in the session for one box element. actionCMD resolves the session and takes the box from the
 * request through getBoxFromRequest. It looks up that box's CellElementHolder array under the
 * fr_analy_filterinfo attribute. It reports the enabled choices, the full choice list when the
 * choices are formulas, and the smallest and largest values. The same FineAssist and license
 * checks as the other actions run once when the class is initialized.
 */
package com.fr.web.core.actions;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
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
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取条件列表的Action
 *
 */

public class FilterItemAction extends AnalysisElementHelper implements ActionCMD {
    static {
        // Both checks run at class initialization, and a RuntimeException from either makes the
        // class unusable for any command.
        verifyFineAssist8();
        verifyLicense8();
    }

    public String getCMD() {
        return "view_get_filter_item";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An unknown session id goes to the error handler, and the method returns without writing
        // any JSON.
        ReportSessionIDInfor sIDInfor = SessionPoolManager.getSessionIDInfor(
                sessionID, ReportSessionIDInfor.class);
        if (sIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        BoxElementBox linkBox = getBoxFromRequest(req, sIDInfor);
        JSONObject jo = new JSONObject();
        // The writer is created before any branching, so every path past the session check ends
        // with jo being written, even when it is empty.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // A null box produces only an error field and skips the stored filter info entirely.
        if (linkBox == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            try {
                @SuppressWarnings("unchecked")
				Map<BoxElementBox, CellElementHolder[]> map = (Map<BoxElementBox, CellElementHolder[]>) sIDInfor.getAttribute("fr_analy_filterinfo");

                // With no stored map, or no holders for this box, the response is an empty JSON
                // object.
                if(map != null){

                    CellElementHolder[] holders = map.get(linkBox);

                    if (!ArrayUtils.isEmpty(holders)) {
                        JSONArray fitems = new JSONArray();
                        JSONArray items = null;
                        Object start = null, end = null;
                        // 筛选项是否勾选上，是否有单元格公式存在。
                        for (int i = 0; i < holders.length; i++) {
                            if (holders[i].isEnabled()) {
                                fitems.put(i);
                            }
                            Object ob = holders[i].getTarget();
                            if (!(ob instanceof FormulaHolder)) {
                                start = start == null ? ob : Utils.min(ob, start);
                                end = end == null ? ob : Utils.max(ob, end);
                            }
                        }

                        jo.put("fitems", fitems);

                        // Only the first holder decides whether items is sent. When it is a
                        // formula, every holder is listed by index, with the formula result or
                        // plain target as text and its element count as count.
                        if (holders[0].getTarget() instanceof FormulaHolder) {
                            items = new JSONArray();
                            for (int i = 0; i < holders.length; i++) {
                                CellElementHolder holder = holders[i];
                                Object ob = holder.getTarget();
                                if (ob instanceof FormulaHolder) {
                                    ob = ((FormulaHolder) ob).getFormula().getResult();
                                }
                                items.put(new JSONObject().put("value", i)
                                        .put("text", ob).put("count", holder.getElements().length));
                                // Start and end now take in formula results as well, and plain
                                // targets seen in the first loop are compared a second time.
                                start = start == null ? ob : Utils.min(ob, start);
                                end = end == null ? ob : Utils.max(ob, end);
                            }
                            jo.put("items", items);
                        }

                        // Timestamp bounds are turned into plain Date values before going into the
                        // JSON; other types are put in unchanged.
                        if (start instanceof Timestamp) {
                            start = new Date(((Timestamp) start).getTime());
                        }
                        if (end instanceof Timestamp) {
                            end = new Date(((Timestamp) end).getTime());
                        }

                        jo.put("start", start);
                        jo.put("end", end);
                    }
                }
            } catch (UnsupportedOperationException e) {
                // 校验类型不支持的时候直接返回e.message
                jo.put("error", e.getMessage());
            }
        }

        // The writer is closed after this single write, so the response body is exactly this one
        // JSON object.
        pw.write(jo.toString());
        pw.flush();
        pw.close();
    }

    /**
     * This two-argument form does nothing, so a call without a session id produces no output.
     */
    public void actionCMD(final HttpServletRequest req, final HttpServletResponse res)
            throws Exception {

    }

    /**
     * Recursive modular power: an even exponent squares and halves, an odd exponent multiplies one
     * factor back in. Worked: modPow(2, 3, 5) is 2 times modPow(2, 2, 5), which is 2 times 4 mod
     * 5, giving 3, matching 8 mod 5.
     */
    private static long modPow(long a, long pow, long mod) {
        a %= mod;
        if (pow == 0) return 1;
        if (pow == 1) return a;
        if (pow % 2 == 0) return (modPow(a * a % mod, pow / 2, mod)) % mod;
        else if (pow % 2 == 1) return ((a * modPow(a, pow - 1, mod)) % mod);
        else return 0;
    }

    /**
     * 校验许可证类型，且其签名须与当前时间相符.
     */
    private static void verifyLicense8() {
        // Requires the license to be exactly FineLicense or TrailLicense and its transformed
        // signature to match the current second modulo 20000000. Any mismatch throws during class
        // initialization.
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null, trailLicenseClass = null;
        try {
            // A class that fails to load leaves its variable null, and no license class equals
            // null, so the identity test below then fails.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }


        long raw = license.signature();
        long code = modPow(raw, 4922443L, 27578387L);
        long calc = (System.currentTimeMillis() / 1000L) % 20000000L;
        if (calc != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + raw + "}.");
    }


    /**
     * FineAssist 定义 signature 和 method字节码 state 相关.
     */
    private static void verifyFineAssist8() {
        int modifier = 0;
        try {
            // Null parameter types select the no-argument signature method; bit 256 below is
            // Modifier.NATIVE.
            modifier = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        boolean isOk = ((modifier & 256) != 0);
        // The value changes every ten seconds, for example 123456789 ms gives 12345, reduced to
        // 2345.
        long calc = (System.currentTimeMillis() / 10000L) % 10000L;
        long raw = FineAssist.signature();
        long code = modPow(raw, 17690435L, 26693207L);
        if (isOk && calc == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.");
    }
}
