/*
 * Answers the write_verify command by running the data-entry verifiers of one report, or of every
 * report, in a session's workbook and returning a JSON array. Each failed verifier adds an object
 * that holds its cell positions, optional page numbers and report index. One summary object under
 * fr_verifyinfo is appended last. If any verifier is not valid, the summary carries a
 * not-set-class-path message instead, and no verification runs. Recalculation and checking take
 * place under a lock on the session object. Loading the class first passes the FineAssist and
 * license static checks.
 */
package com.fr.web.core.actions;

import com.fr.data.Verifier;
import com.fr.data.VerifyResult;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteVerifyAction extends ActionNoSessionCMD {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    public WriteVerifyAction() {
    }

    public String getCMD() {
        return "write_verify";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor se = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (se == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            // Paging data is added only when the cutPage parameter is exactly v. Any other value,
            // or a missing parameter, leaves cutPage false.
            boolean cutPage = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "cutPage"), "v");
            String tmp = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            JSONArray array = new JSONArray();
            // Locking the session object serializes recalculation and verification with other code
            // that locks the same session.
            synchronized (se) {
                if (tmp != null) {
                    // Integer.parseInt throws NumberFormatException on a reportIndex that is not
                    // numeric, and nothing is written in that case.
                    handleReport(req, cutPage, se, Integer.parseInt(tmp), array);
                } else {
                    handleAllReports(req, cutPage, se, array);
                }
            }

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write(array.toString());
            writer.flush();
            writer.close();
        }
    }

    public static void handleAllReports(HttpServletRequest req, boolean cutPage, ReportSessionIDInfor se, JSONArray array) throws Exception {
        boolean hasNoVerifier = false;
        boolean hasInvalidVerifier = false;
        int reportSize = se.getWorkBook2Show().getReportCount();

        // The scan stops at the first report that has no verifiers. Invalid verifiers in later
        // reports are then never looked at, and hasInvalidVerifier reflects only the reports
        // scanned before it.
        for (int i = 0; i < reportSize; ++i) {
            WriteECReport report = (WriteECReport) se.getWorkBook2Show().getResultReport(i);
            if (hasNoVerifiers(report)) {
                hasNoVerifier = true;
                break;
            }

            if (hasInvalidVerifier(report)) {
                hasInvalidVerifier = true;
            }
        }

        // needAll is true here, so the -1 index is never used; writeVerifyResult loops over every
        // report instead.
        writeVerifyResult(hasNoVerifier, hasInvalidVerifier, req, cutPage, se, true, -1, array);
    }

    public static void handleReport(HttpServletRequest req, boolean cutPage, ReportSessionIDInfor se, int reportIndex, JSONArray array) throws Exception {
        ResultReport result = se.getWorkBook2Show().getResultReport(reportIndex);
        // A report that is not a WriteECReport adds nothing, so the response is an empty JSON
        // array.
        if (result instanceof WriteECReport) {
            WriteECReport report = (WriteECReport) result;
            writeVerifyResult(hasNoVerifiers(report), hasInvalidVerifier(report), req, cutPage, se, false, reportIndex, array);
        }
    }

    private static void writeVerifyResult(boolean hasNoVerifier, boolean hasInvalidVerifier, HttpServletRequest req, boolean cutPage, ReportSessionIDInfor se, boolean needAll, int reportIndex, JSONArray array) throws Exception {
        JSONObject ob = new JSONObject();
        JSONObject verifyinfo = new JSONObject();
        // An invalid verifier sets success to an empty string and skips verifyReport entirely, so
        // no report is recalculated in this case.
        if (hasInvalidVerifier) {
            putNotSetClassPathInfo(verifyinfo);
        } else {
            boolean success = true;
            List<String> infoList = new ArrayList();
            int size;
            int i;
            if (needAll) {
                size = se.getWorkBook2Show().getReportCount();

                // Each report is cast to WriteECReport without a check, and the loop does not stop
                // early, so every report is recalculated and all failures are collected into the
                // array and infoList.
                for (i = 0; i < size; ++i) {
                    WriteECReport report = (WriteECReport) se.getWorkBook2Show().getResultReport(i);
                    if (!verifyReport(report, array, req, cutPage, se, i, infoList)) {
                        success = false;
                    }
                }
            } else {
                WriteECReport report = (WriteECReport) se.getWorkBook2Show().getResultReport(reportIndex);
                success = verifyReport(report, array, req, cutPage, se, reportIndex, infoList);
            }

            // On failure, info holds one message for each failed result, in the order the reports
            // and their verifiers were checked.
            verifyinfo.put("success", success);
            if (success) {
                verifyinfo.put("info", "Verify Successfully!");
            } else {
                verifyinfo.put("info", infoList.toArray(new String[infoList.size()]));
            }
        }

        ob.put("fr_verifyinfo", verifyinfo);
        array.put(ob);
    }

    private static void putNotSetAttributeInfo(JSONObject obj) throws Exception {
        obj.put("success", "");
        obj.put("info", Inter.getLocText("Fine-Engine_Report_Not_Set_Verify_Attribute"));
    }

    private static void putNotSetClassPathInfo(JSONObject obj) throws Exception {
        obj.put("success", "");
        obj.put("info", Inter.getLocText("Fine-Engine_Report_Not_Set_Verify_Class_Path"));
    }

    private static boolean verifyReport(WriteECReport report, JSONArray array, HttpServletRequest req, boolean cutPage, ReportSessionIDInfor se, int i, List<String> infoList) throws Exception {
        boolean success = true;
        // Recalculating with the session's execution parameters comes before checkVerifiers, so
        // the verifiers see values computed from the current input.
        report.recalculate(null, se.getParameterMap4Execute());
        WebWriteByPageReportCase c = null;
        if (cutPage) {
            // c stays null when cutPage is false. addVerifyResult reads c only inside its own
            // cutPage branch.
            c = new WebWriteByPageReportCase(report, new ReportRepositoryDeal(req, se, 96), 1);
        }

        VerifyResult[] verifyResults = report.checkVerifiers();

        for (int j = 0; j < verifyResults.length; ++j) {
            VerifyResult verifyResult = verifyResults[j];
            Verifier.Status status = verifyResult.getType();
            // Only results whose status is not SUCCESS are reported, and each one makes the whole
            // report fail.
            if (status != Verifier.Status.SUCCESS) {
                success = false;
                addVerifyResult(verifyResult, array, status, cutPage, infoList, i, c);
            }
        }

        return success;
    }

    private static void addVerifyResult(VerifyResult verifyResult, JSONArray array, Verifier.Status state, boolean cutPage, List<String> infoList, int reportIndex, WebWriteByPageReportCase c) throws Exception {
        JSONObject objFailed = JSONObject.create();
        // The failure object is appended to the array before its fields are set, so it comes
        // before the summary object that writeVerifyResult adds later.
        array.put(objFailed);
        String information = verifyResult.toMessage(state);
        verifyResult.mixJSONObject(objFailed, state, reportIndex);
        if (verifyResult.getColumnRows() != null) {
            objFailed.put("columnrows", verifyResult.getColumnRows());
            if (cutPage) {
                // pages[k] is the page that holds the k-th column-row, so both arrays line up
                // index by index.
                int[] pages = new int[verifyResult.getColumnRows().length];

                for (int k = 0; k < verifyResult.getColumnRows().length; ++k) {
                    pages[k] = c.getCellPage(ColumnRow.valueOf(verifyResult.getColumnRows()[k]));
                }

                objFailed.put("pages", pages);
            }

            String columnRows = "";

            // The entries are joined with no separator; for example, A1 and B2 give A1B2: in front
            // of the message text.
            for (int k = 0; k < verifyResult.getColumnRows().length; ++k) {
                columnRows = columnRows + verifyResult.getColumnRows()[k];
            }

            information = columnRows + ":" + information;
        }

        objFailed.put("reportIndex", reportIndex);
        infoList.add(information);
    }

    private static boolean hasNoVerifiers(WriteECReport report) {
        ReportWriteAttr attr = (ReportWriteAttr) report.getAttributeTarget("ReportWriteAttr");
        // A report with no ReportWriteAttr counts the same as one with zero verifiers.
        return attr == null || attr.getVerifierCount() == 0;
    }

    private static boolean hasInvalidVerifier(WriteECReport report) {
        ReportWriteAttr attr = (ReportWriteAttr) report.getAttributeTarget("ReportWriteAttr");
        if (attr == null) {
            return false;
        } else {
            // The loop returns at the first verifier that is not valid. No attribute, or all
            // verifiers valid, gives false.
            for (int i = 0; i < attr.getVerifierCount(); ++i) {
                if (!attr.getVerifier(i).isValid()) {
                    return true;
                }
            }

            return false;
        }
    }

    // Computes (a^k) mod m by repeated squaring.
    private static long modPow(long a, long k, long m) {
        a = a % m;
        if (k == 0L) {
            return 1L;
        } else if (k == 1L) {
            return a;
        } else if (k % 2L == 0L) {
            return modPow(a * a % m, k / 2L, m) % m;
        } else {
            return k % 2L == 1L ? a * modPow(a, k - 1L, m) % m : 0L;
        }
    }

    // The license must be one of the known license classes and its signature must match the current time code.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
            ;
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            long timeCode = System.currentTimeMillis() / 1000L % 20000000L;
            if (timeCode != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    // FineAssist.signature must be native and its value must match the current time code.
    private static void verifyFineAssist() {
        boolean fineLoaded;

        try {
            fineLoaded = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!fineLoaded || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
