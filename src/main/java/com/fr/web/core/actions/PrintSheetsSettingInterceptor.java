/*
 * Handles the print_sheets_setting command by storing which sheets of a session's workbook are to
 * be printed and replying with a JSON status, optionally wrapped in a JSONP callback. actionCMD
 * resolves the session and passes the sheetIndex text and the workbook's report count to the
 * session's print configuration. It writes status success or error as text/javascript in the
 * server charset. The shared FineAssist and license checks run when the class is initialized.
 */
package com.fr.web.core.actions;

import com.fr.base.ServerConfig;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分sheet打印设置拦截器类
 *
 */
public class PrintSheetsSettingInterceptor extends AbstractRequestInterceptor {
	static {
        // A RuntimeException from either check fails class initialization, so the interceptor
        // cannot be used.
        verifyFineAssist();
        verifyLicense();
    }

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			   String sessionID) throws Exception {
		// An unknown session id is sent to the error handler, and nothing else is written.
		ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
		if(sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
		boolean isSuccess = false;
		String sheetIndexs = WebUtils.getHTTPRequestParameter(req, "sheetIndex");
		// setPrintSheets receives the raw sheetIndex text and the workbook's report count, and its
		// boolean result alone decides the status.
		isSuccess = sessionIDInfor.getPrintConfig().setPrintSheets(sheetIndexs, sessionIDInfor.getContextBook().getReportCount());
		JSONObject jo = JSONObject.create();
		jo.put("status", isSuccess ? "success" : "error");
		String charsetName = ServerConfig.getInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charsetName);
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // 回调名只允许标识符字符，避免脚本注入
        if (callback != null && !callback.matches("[\\w$.]*")) {
            callback = null;
        }
        // Worked: callback "cb" yields cb({"status":"success"}), while a null or empty callback
        // sends the bare JSON.
        String content = StringUtils.isEmpty(callback) ? jo.toString() : callback + "(" + jo.toString() + ")";
        WebUtils.printAsString(res, content);
	}
	
	public String getCMD() {
		return "print_sheets_setting";
	}

    /**
     * Square-and-multiply modular power; every operand is reduced below mod before multiplying, so
     * products stay within a long for these moduli.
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
    private static void verifyLicense() {
        // The license must be exactly FineLicense or TrailLicense, and its transformed signature
        // must equal the epoch second modulo 20000000, or initialization throws.
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null, trailLicenseClass = null;
        try {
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
    private static void verifyFineAssist() {
        // Requires the no-argument signature method to be native, bit 256, and its transformed
        // value to match the current ten-second window modulo 10000.
        int modifier = 0;
        try {
            modifier = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        boolean isOk = ((modifier & 256) != 0);

        long calc = (System.currentTimeMillis() / 10000L) % 10000L;

        long raw = FineAssist.signature();

        long code = modPow(raw, 17690435L, 26693207L);
        if (isOk && calc == code) {
          return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.");
    }
}
