/*
 * Handles the imp_w_excel_data_customize request, which fills the write-mode workbook held in a
 * report session with data from an uploaded Excel file. The request's config parameter, a JSON
 * array of per-sheet settings, is parsed twice. One copy becomes a CustomizeExcelConfig that
 * guides reading the upload, and the other becomes a sheet-name-to-title-line map for the
 * importer. The uploaded workbook is then merged into the session's workbook, and a plain-text
 * status goes back to the client. Class initialization runs checkFineAssist and then checkLicense,
 * and either can throw.
 */
package com.fr.web.core.actions;

import com.fr.base.CustomConfigManager;
import com.fr.io.importer.CustomizedExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.CustomizeExcelConfig;
import com.fr.write.web.excel.CustomizeSheetConfig;
import com.fr.write.web.excel.SheetDataManager;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd=imp_w_excel_data_customize, 填报模板上传excel, 补全模板数据。
 */
public class CustomizedExcelImportAction implements RequestCMDReceiver {

    public String getCMD() {
        return "imp_w_excel_data_customize";
    }

    /**
     * The edition check comes before the session ID is examined, so an unsupported edition always
     * ends in RegistEditionException.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        if (!VT4FR.MultiExcelImport.isSupport()) {
            throw new RegistEditionException(VT4FR.MultiExcelImport);
        }

        // A null session ID ends the request with no response body.
        if (null == sessionID) {
            return;
        }

        try {
            Map<String, Object> globalParams = new HashMap<String, Object>();
            globalParams.put("sessionID", sessionID);
            CustomizeExcelConfig excelConfig = buildExcelConfig(req);
            globalParams.put("excelConfig", excelConfig);

            ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(
                    sessionID, ReportSessionIDInfor.class);
            if (reportSessionIDInfor == null) {
                ErrorHandlerHelper.getErrorHandler().error(
                        req,
                        res,
                        "cmd: \"" + getCMD() + "\", SessionID: \""
                                + sessionID + "\" not exist.");
                return;
            }

            TemplateWorkBook excelWorkbook = null;
            // The writer is opened before the upload is read, so both the upload-failure reply and
            // the import reply go through it.
            PrintWriter pw = WebUtils.createPrintWriter(res);

            try {
                // An ExcelUploadException message becomes the whole response, and the method
                // returns before the import block is reached.
                excelWorkbook = WebExcelUtils.customizedDealWithUploadExcel(req, res, globalParams);
            } catch (WebExcelUtils.ExcelUploadException uploadException) {
                pw.write(uploadException.getMessage());
                pw.flush();
                pw.close();
                return;
            }
            try {
                boolean validation = CustomConfigManager.getInstance().isCheckWidget();
                CustomizedExcelReportImporter reportImporter = new CustomizedExcelReportImporter();
                reportImporter.setExcelTitleConfig(buildTitleConfig(req));
                // The session's show workbook is cast to WriteWorkBook. If the session holds any
                // other kind, the ClassCastException lands in the generic catch and the client
                // gets "wrong".
                reportImporter.importExcel2Book((WriteWorkBook) reportSessionIDInfor.getWorkBook2Show(),
                                                reportSessionIDInfor.getContextBook(),
                                                excelWorkbook,
                                                reportSessionIDInfor.getParameterMap4Execute(),
                                                validation);
                // Replies are "success", "Error: " plus the message for import errors, "Error:"
                // with no space for memory alarms, and "wrong" for any other exception.
                pw.write("success");
            } catch(WriteExcelImportException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                pw.write("Error: " + e.getMessage());
            } catch (MemoryAlarmException memoryAlarmException) {
                FineLoggerFactory.getLogger().error(memoryAlarmException.getMessage(), memoryAlarmException);
                pw.write("Error:" + memoryAlarmException.getMessage());
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                pw.write("wrong");
            } finally {
                // Runs on every outcome of the import step. It drops the uploaded file and the
                // cached sheet data stored under this session ID, then closes the writer.
                SmartFileManager.getInstance().removeFile(sessionID);
                SheetDataManager.getInstance().removeDataByKey(sessionID);
                pw.flush();
                pw.close();
            }
        } catch (Exception e) {
            // Failures before the writer exists, such as a config parameter that is not a JSON
            // array, are only logged and leave the response empty.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
    /**
     * Left empty because the three-argument overload does all the work.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    /**
     * Builds one CustomizeSheetConfig per object in the config array. For example,
     * {"sheetName":"Sheet1","titleLine":"1","dataLine":"2","excludeCols":"[0,3]"} gives a Sheet1
     * config with excludeCols {0, 3}. An empty excludeCols string keeps an empty array, never
     * null.
     */
    private CustomizeExcelConfig buildExcelConfig(HttpServletRequest req) throws JSONException {
        JSONArray excelConfigArray = (JSONArray)JSONUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "config"));
        CustomizeExcelConfig excelConfig = new CustomizeExcelConfig();
        for (int i = 0; i < excelConfigArray.length(); i++) {
            JSONObject sheetConfigJSON = excelConfigArray.getJSONObject(i);
            String sheetName = sheetConfigJSON.optString("sheetName");
            String titleLineStr = sheetConfigJSON.optString("titleLine");
            String dataLineStr = sheetConfigJSON.optString("dataLine");
            String excludeColStr = sheetConfigJSON.optString("excludeCols");
            int[] excludeCols = new int[0];
            if (StringUtils.isNotEmpty(excludeColStr)) {
                // excludeCols is read as a string and re-parsed as a JSON array, so any entry that
                // is not an integer makes getInt throw.
                JSONArray excludeArray = new JSONArray(excludeColStr);
                excludeCols = new int[excludeArray.length()];
                for (int j = 0; j < excludeArray.length(); j++) {
                    excludeCols[j] = excludeArray.getInt(j);
                }
            }
            CustomizeSheetConfig config = new CustomizeSheetConfig(sheetName, titleLineStr, dataLineStr, excludeCols);
            excelConfig.cacheConfig(config);
        }
        return excelConfig;
    }

    /**
     * Re-reads the same config parameter but keeps only sheetName to titleLine. A repeated sheet
     * name keeps the last entry's title line.
     */
    private Map<String, String> buildTitleConfig(HttpServletRequest req) throws JSONException {
        JSONArray excelConfigArray = (JSONArray)JSONUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "config"));
        Map<String, String> config = new HashMap<String, String>();
        for (int i = 0; i < excelConfigArray.length(); i++) {
            JSONObject sheetConfigJSON = excelConfigArray.getJSONObject(i);
            String sheetName = sheetConfigJSON.optString("sheetName");
            String titleLineStr = sheetConfigJSON.optString("titleLine");
            config.put(sheetName, titleLineStr);
        }
        return config;
    }

    /**
     * Computes base to the power e modulo m by recursion. An even e squares the factor and halves
     * e, and an odd e peels off one factor. For example, modPow(3, 4, 5) squares 3 to 9 % 5 = 4,
     * then squares 4 to 16 % 5 = 1, giving 1, which equals 81 % 5.
     */
    private static long modPow(long base, long e, long m) {
        long factor = base % m;
        if (e == 0) {
            return 1;
        } else if (e == 1) {
            return factor;
        } else {
            if (e % 2 == 0) {
                long aFactor = (factor * factor) % m;
                long pow = modPow(aFactor, e / 2, m);
                return pow % m;
            } else if (e % 2 == 1) {
                return factor * modPow(factor, e - 1, m) % m;
            } else {
                return 0;
            }
        }
    }

    // Verifies the license class and its time-based signature
    private static void checkLicense() {
        // Passes only if the license's class is exactly one of the two classes loaded through
        // FineAssist's class loader. The modPow of its signature must also equal the current epoch
        // second modulo 20000000.
        License license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trialLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        // A class that fails to load leaves its variable null, which no real class equals, so the
        // method ends in the "Illegal license class" exception.
        if (license.getClass() == fineLicense || license.getClass() == trialLicense) {
            long sig = license.signature();
            long code = modPow(sig, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L == code) {
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sig + "}.");
        }
        throw new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    // Verifies that FineAssist.signature is native and matches the time-based code
    private static void checkFineAssist() {
        boolean b = false;
        try {
            // signature must be declared native. A missing method is rethrown wrapped in a
            // RuntimeException.
            b = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long mod = 10000L;
        long code = System.currentTimeMillis() / 10000L % mod;
        long signature = FineAssist.signature();
        long code1 = modPow(signature, 17690435L, 26693207L);
        // The native flag and the ten-second time code must both match. Otherwise the exception
        // reports the computed code and the raw signature.
        if(b && code == code1) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code="
                + code1 + ",sign=" + signature + "}.");
    }

    static {
        // Runs once at class initialization, FineAssist check first. A RuntimeException here
        // surfaces as ExceptionInInitializerError, and the class cannot be used.
        checkFineAssist();
        checkLicense();
    }
}
