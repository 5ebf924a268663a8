/*
 * Handles the imp_w_excel_data command. It looks up the report session, parses the uploaded Excel
 * into a TemplateWorkBook, and imports it into the session's context book with an importer chosen
 * by the type request parameter. Results go back as plain text on one PrintWriter: the upload
 * error message, "success", "Error: " plus a message, or "wrong". The writer is closed on each of
 * these paths. The static initializer must pass verifyFineAssist and checkLicense before the class
 * can be used.
 */
package com.fr.web.core.actions;

import com.fr.base.CustomConfigManager;
import com.fr.io.importer.ExcelReportImporterFactory;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.restriction.MemoryAlarmException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导入Excel数据
 */
public class ExcelDataImportAction extends ActionNoSessionCMD {
    static {
        verifyFineAssist();
        checkLicense();
    }

    public String getCMD() {
        return "imp_w_excel_data";
    }

    /**
     * actionCMD
     *
     * @param req        服务器请求参数
     * @param res        响应服务器请求参数
     * @param sessionID session 信息
     * @throws Exception 异常抛出
     */
    @Override
    public void actionCMD(HttpServletRequest req,
                          HttpServletResponse res, String sessionID)
            throws Exception {
        ReportSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID,
                ReportSessionIDInfor.class);
        // A missing session is answered through the shared error handler before any writer is
        // created.
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        TemplateWorkBook upExcelBook = null;
        // The writer is created before parsing so that upload failures can be answered on it. Each
        // early return below flushes and closes it itself, because the finally block covers only
        // the import step.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            upExcelBook = WebExcelUtils.dealWithUploadExcel(req, res);
        } catch (WebExcelUtils.ExcelUploadException e) {
            writer.write(e.getMessage());
            writer.flush();
            writer.close();
            return;
        } catch (SecurityException e2) {
            writer.write(e2.getMessage());
            writer.flush();
            writer.close();
            return;
        } catch (MemoryAlarmException e) {
            // A memory alarm during upload is logged with its stack trace and answered with its
            // localized message, unlike the import-stage alarm below, which logs only the message.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            //内存告警异常
            writer.write("Error: " + e.getLocalizedMessage());
            writer.flush();
            writer.close();
            return;
        }
        try {
            boolean isCheckWidget = CustomConfigManager.getInstance().isCheckWidget();
            // 获取导入类型
            String type = WebUtils.getHTTPRequestParameter(req, "type");
            // The importer receives the session, its context book and its execution parameter map.
            // isCheckWidget comes from the global custom config and is passed through unchanged.
            ExcelReportImporterFactory.createExcelImporter(type).importExcel2Book(sessionInfor, sessionInfor.getContextBook(),
                    upExcelBook, sessionInfor.getParameterMap4Execute(), isCheckWidget);
            writer.write("success");
        } catch (WriteExcelImportException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            writer.write("Error: " + e.getMessage());
        } catch (MemoryAlarmException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
            //内存告警异常
            writer.write("Error: " + e.getMessage());
        } catch (Exception e) {
            // Any other failure is logged and answered only with "wrong", so the client gets no
            // detail.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            writer.write("wrong");
        } finally {
            writer.flush();
            writer.close();
        }
    }
    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;


        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else if(exponent % 2 ==0){
            return modPow(base * base % modulus,(exponent/2),modulus) % modulus;
        } else if(exponent % 2 ==1){
            return base * modPow(base,(exponent-1),modulus) % modulus;
        }


        return 0;
    }

    /**
     * Accepts the license from FRCoreContext only when its runtime class is exactly one of two
     * classes loaded through FineAssist's class loader, so subclasses fail. It also requires
     * modPow of the license signature to equal the current epoch second modulo 20000000.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class clazz1 = null;
        Class clazz2 = null;
        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }


        // A class that fails to load leaves its reference null, which never equals a getClass()
        // result, so only the remaining class is accepted.
        if (license.getClass() != clazz1 && license.getClass() != clazz2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }


        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        long now = System.currentTimeMillis() / 1000 % 20000000;


        if (now != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }


    private static void verifyFineAssist() {
        boolean isMatch;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isMatch = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }


        long code = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long now = modPow(sign, 17690435, 26693207);


        if (!isMatch || code != now) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + now + ",sign=" + sign + "}.");
        }
    }
}
