/*
 * Serves a form-submit request by rendering one report of a session as an HTML fragment. It finds
 * the session, picks the report by the reportIndex parameter, and turns it into a sheet page at 96
 * dpi. HTMLOutlet then renders the page with a FormCellWriter, a form element is appended, and the
 * tag tree is written to the response. The static initialiser runs FineAssist and license checks,
 * so a failed check stops the class from loading.
 */
package com.fr.report.core;

import com.fr.base.ContentWriter;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.FormCellWriter;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * web直接生成报表表单提交
 *
 */
public class FormContentWriter  implements ContentWriter {

    static {
        // verifyFineAssist runs before checkLicense; an exception from either one fails class
        // initialisation.
        verifyFineAssist();
        checkLicense();
    }
    
    
    @Override
    public void formWriteContentAction(HttpServletRequest request, HttpServletResponse response, String sessionID) {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        // For an unknown session ID, the error handler writes a message naming this class and the
        // ID, and nothing is rendered.
        if(sessionIDInfor == null){
        	 ErrorHandlerHelper.getErrorHandler()
                 .error(request, response, "cmd: \"" + this.getClass().getSimpleName() + "\", SessionID: \"" + sessionID + "\" not exist.");
             return;
        }
        
        // This is parsed outside the try, so a non-numeric reportIndex throws
        // NumberFormatException rather than the wrapped exception.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
        ResultReport staticResultReport = sessionIDInfor.getReport2Show(reportIndex);
        try {
    		// The sheet page is created by name through StableFactory, and the map declares
    		// argument 0 to be a ResultReport.
    		HashMap<String, Class<?>> paramsMap = new HashMap<String, Class<?>>();
    		paramsMap.put("0", ResultReport.class);
    		ReportPageProvider sheetPage = StableFactory.getMarkedInstanceObjectFromClass("SheetPage", new Object[]{staticResultReport}, paramsMap, ReportPageProvider.class);
            // The page and the repository below both use 96 dpi.
            sheetPage = sheetPage.deriveResolution(96);
            
            // cr stays null when the report has no settings or no write-frozen cell.
            ColumnRow cr = null;
    		if (staticResultReport.getReportSettings() != null) {
         	    if (staticResultReport.getReportSettings().getWriteFrozenColumnRow() != null) {
         	    	cr = staticResultReport.getReportSettings().getWriteFrozenColumnRow();
         	    }
            }
    		
    		PrintWriter pw=WebUtils.createPrintWriter(response);
            
            Repository repository = new ReportRepositoryDeal(request, sessionIDInfor, 96);
            ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
            HTMLOutlet wi = new HTMLOutlet(sheetPage, new FormCellWriter(repository, reportIndex, sheetPage.getReportSettings()), repository);
            wi.setFrozenColumnRow(cr);
            wi.setShowHeaderAndFooter(true);
            Tag rootTag = wi.out();
            rootTag.cls("formContentDIV");
            
            // In centred web-page view, the root also gets contentDIV and the sheet page's pixel
            // size.
            if(ReportUtils.isWebPageViewAtCenter(reportWebAttr)){
                rootTag.cls("contentDIV").css("width", sheetPage.getWebPageWidth() + "px").css("height", sheetPage.getWebPageHeight() + "px");
            }

            // When the browser needs wrapping, rootTag becomes the center element, so the form
            // below is appended to that wrapper.
            if(repository.getBrowser().shouldWrapCenter()){
            	rootTag = new Tag("center").sub(rootTag);
            }
            
            // An empty form named "form-" plus the report name is appended after the report
            // content.
            rootTag.sub(new Tag("form").attr("name", "form-" + sessionIDInfor.getReportName(reportIndex)).cls("form-submit"));
            
            rootTag.writeHtml(pw);
            pw.flush();
			// Closing the writer ends output through it for this response.
			pw.close();
        } catch (Exception e) {
            // Any failure while building or writing is rethrown as the exception created by
            // SessionLocalManager.
            throw SessionLocalManager.createLogPackedException(e);
        }
    }


    /**
     * For example, modPow(2, 3, 5) is 2 * modPow(2, 2, 5) = 2 * 4 % 5 = 3, matching 8 mod 5.
     */
    private static long modPow(long base, long exp, long mod){
        base = base % mod;
        if(exp == 0){
            return 1;
        }else if(exp == 1){
            return base;
        }else if(exp % 2 == 0){
            return (modPow((base * base % mod), exp / 2, mod))%mod;
        }else if(exp % 2 == 1){
            return (base * modPow(base, exp - 1, mod)) % mod;
        }else{
            return 0;
        }
    }

    private static void checkLicense(){
        License license = FRCoreContext.getLicense();

        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;

        try {
            // Both classes are loaded through FineAssist's class loader; if loading throws, the
            // remaining class references stay null, and the comparison then rejects any license.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }

        if(license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        // Through modPow, the license signature must equal the current epoch seconds modulo
        // 20000000; otherwise the exception carries both values.
        if(System.currentTimeMillis() / 1000 % 20000000 != modPow(sign, 4922443, 27578387)){
            throw new RuntimeException("Illegal license class signature:{code="+modPow(sign, 4922443, 27578387)+",signature="+sign+"}.");
        }
    }

    private static void verifyFineAssist() {
        boolean hasMethod = false;
        try {
            // FineAssist.signature must be declared native, and a missing method fails class
            // initialisation.
            hasMethod = Modifier.isNative(FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // l is the epoch time in ten-second units modulo 10000, and it must equal the signature's
        // modPow image.
        long l = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);

        if(!hasMethod || l != code){
            throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+sign+"}.");
        }
    }
	
	
}
