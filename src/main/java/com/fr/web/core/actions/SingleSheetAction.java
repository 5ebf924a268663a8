/*
 * Handles "is_singleSheet". It finds the report session by id and writes "true" or "false" for
 * whether the print-preview page set covers a single sheet. It logs an error when the applet jar
 * is absent from the web root. Loading the class first runs verifyFineAssist and then
 * verifyLicense from the static initializer. Each throws if a signature reduced by iPOW differs
 * from a value derived from the clock, and so stops class initialization.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SingleSheetAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest makeReportRequest,
			HttpServletResponse makeReportResponse, String sessionID) throws Exception {
		// The local variable has the same name as its class, so later uses of that name in this
		// method refer to the session object.
		ReportSessionIDInfor ReportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);

        // With no matching session the method returns before the jar check and writes no body.
        if(ReportSessionIDInfor == null){
            return;
        }

		// A missing jar is only logged; the reply is still written.
		checkAppletJar();

		PageSetProvider export = ReportSessionIDInfor.getPrintPreviewPageSet4Traversing();
		// Defaults to true. Only a chain page set with non-null chain info can make it false, when
		// that info's size is not 1.
		boolean isSingleSheet = true;
        if (export instanceof PageSetChainProvider
                && ((PageSetChainProvider) export).getChainPageInfo() != null) {
		    //相同工作簿chain 判断是否为单sheet页
            isSingleSheet = ((PageSetChainProvider) export).getChainPageInfo().size() == 1;
        }
		PrintWriter pw = WebUtils.createPrintWriter(makeReportResponse);
		// Concatenation with "" turns the boolean into the text "true" or "false".
		pw.write(isSingleSheet + "");
	    pw.flush();
	    pw.close();
	}
	
	private void checkAppletJar(){
		// The jar name includes ProductConstants.VERSION, so it is looked up directly in the web
		// root path.
		String jarName = "fr-applet-" + ProductConstants.VERSION + ".jar";
		File f = new File(FRContext.getCommonOperator().getWebRootPath() + File.separator + jarName);
		if(!f.exists()){
			FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_Print_No_Applet"));
		}
	}

	public String getCMD() {
		return "is_singleSheet";
	}

    /**
     * Exponentiation mod maxValue by squaring. Example iPOW(2, 5, 7): 5 is odd, so 2 * iPOW(2, 4,
     * 7). That call squares to 4 and then to 16 % 7 = 2, returning 2. The result is 4 % 7 = 4,
     * which matches 32 % 7.
     */
    private static long iPOW(long base, long power, long maxValue) {
        base = base % maxValue;
        if (power == 0) {
            return 1L;
        }
        if (power == 1) {
            return base;
        }
        if (power % 2 == 0) {
            base = (base * base) % maxValue;
            return iPOW(base, power / 2, maxValue) % maxValue;
        }
        if (power % 2 == 1) {
            return (base * iPOW(base, power - 1, maxValue)) % maxValue ;
        }
        return 0L;
    }

    static {
        // The native check runs before the license check. Either exception leaves the class
        // unusable.
        verifyFineAssist();
        verifyLicense();
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class FineLicense = null;
        Class TrailLicense = null;
        try {
            FineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // a missing class leaves its reference null
        }

        // Only the exact runtime class passes. A failed FineLicense load means TrailLicense is
        // never loaded.
        if (license.getClass() != FineLicense && license.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = iPOW(sign, 4922443L, 27578387);
        // The current second count is taken mod 20,000,000. For example, 45,000,123 seconds gives
        // 5,000,123, and only a signature that reduces to it passes.
        if (System.currentTimeMillis() / 1000L % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Steps every ten seconds, from 0 to 9999. For example, 12,345,678 ms gives 1234.
        long mould = System.currentTimeMillis() / 10000L % 10000;
        long sign = FineAssist.signature();
        long code = iPOW(sign, 17690435L, 26693207);
        // Both conditions must hold: a native method and a matching reduced signature.
        if (!(isNative && mould == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
