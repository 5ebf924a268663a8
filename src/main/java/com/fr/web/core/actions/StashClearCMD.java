/*
 * Handles the clearstash command by deleting a user's stash entry for the report of a given
 * session. The user name comes from the login cookie, and the report path comes from the session's
 * ReportSessionIDInfor. Both are passed to the stash controller's delete. The reply is "failed"
 * when the session is unknown or the delete throws, and it is empty on success. A static block
 * checks FineAssist and the license against the current time when the class loads, and throws on a
 * mismatch.
 */
package com.fr.web.core.actions;

import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.write.ReportWriteContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 缓存清除功能
 */
public class StashClearCMD extends ActionNoSessionCMD{

	public StashClearCMD(){
		super();
	}
	/**
	 * 动作命令
	 * @return 动作命令
	 */
	public String getCMD() {
		return "clearstash";
	}

	/**
	 * 	
	 * 处理表单提交的请求
	 * 
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		LoginService loginService = LoginService.getInstance();
		// The name is read from the request cookie, not from the session, so the stash key depends
		// on who sent the request.
		String userName = loginService.getCurrentUserNameFromRequestCookie(req);
		
		// The writer is taken before the lookup because both the failure branch and the normal
		// path write through it.
		PrintWriter writer = res.getWriter();
	
		ReportSessionIDInfor infor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);

		// An unknown or expired sessionID yields "failed" and an early return, before any delete
		// is attempted.
		if (infor == null) {
			writer.print("failed");
			writer.flush();
			writer.close();
			return;
		}
		String reportName = infor.getRelativePath();
		
		try{
			// The delete is keyed by user name together with the report's relative path.
			ReportWriteContext.getInstance().getStashController().delete(userName, reportName);
		}catch(Exception e){
			// A failed delete is reported to the client as "failed" and logged; a successful one
			// writes nothing, so the response body is empty.
			writer.print("failed");
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		
		// Flush and close run on both the success and the failure path.
		writer.flush();
		writer.close();
	}
	
	// 模幂运算
	private static long modPow(long base, long exponent, long modulus) {
		base %= modulus;
		if (exponent == 0) return 1;
		if (exponent == 1) return base;
		// see if it is divisible by 2
		if (exponent % 2 == 0) {
			return modPow((base * base) % modulus, exponent / 2, modulus) % modulus;
		} else if (exponent % 2 == 1) {
			// For odd exponents the multiply happens after the recursive result comes back, then
			// the product is reduced once.
			return (base * modPow(base, exponent - 1, modulus)) % modulus;
		}
		return 0;
	}

	// 校验license的类型及其签名与当前时间是否匹配
	private static void checkLicense() {
		final License license = FRCoreContext.getLicense();
		Class clazz1 = null;
		Class clazz2 = null;
		try {
			clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// Both names are resolved through FineAssist's class loader, so classes that another
		// loader defines do not match.
		if (license.getClass() != clazz1 && license.getClass() != clazz2) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		final long signature = license.signature();
		final long code = modPow(signature, 4922443L, 27578387L);
		// The modPow code has to equal the current second count modulo 20,000,000.
		final long ctm = (System.currentTimeMillis() / 1000) % 20000000L;
		if (ctm != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
		}
	}

	static {
		checkFineAssist();
		// checkLicense runs only if checkFineAssist returned normally.
		checkLicense();
	}

	// 校验FineAssist.signature为native方法且其签名与当前时间匹配
	private static void checkFineAssist() {
		boolean has = false;
		try {
			final Method m = FineAssist.class.getDeclaredMethod("signature");
			// Only the NATIVE modifier bit is tested; visibility and the other modifiers do not
			// matter.
			has = (m.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		final long ctm = (System.currentTimeMillis() / 10000) % 10000L;
		final long sign = FineAssist.signature();
		// The sign comes from FineAssist, is raised under the second fixed modulus, and has to
		// match the ten-second count above.
		final long code = modPow(sign, 17690435L, 26693207L);

		if (!has || ctm != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
