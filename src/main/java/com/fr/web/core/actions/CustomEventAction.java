/*
 * Serves the "customevent" operation: it finds the report session named by the request, optionally
 * applies posted cell edits to it, then runs a submit job rebuilt from the request's XML against
 * one sheet of that session's workbook. Loading the class first runs two static checks, a
 * native-signature check and then a license check, each compared against the current clock.
 */
package com.fr.web.core.actions;

import com.fr.data.ClassSubmitJob;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

/**
 * 自定义事件入口，执行xmlconf参数中配置的任务
 */
public class CustomEventAction extends NoSessionIDOPService {

	public CustomEventAction(){
		super();
	}
	
	public void process(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// An unknown session id yields null, and the request ends without writing any response
		// body.
		ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"), ReportSessionIDInfor.class);
		if (sessionIDInfor == null) {
			return;
		}
		Calculator c = Calculator.createCalculator();
		String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
		if(StringUtils.isNotEmpty(reportXML)){
			// Edits are made while holding the session object's lock, so concurrent requests on
			// one session do not change its cells at the same time.
			synchronized (sessionIDInfor) {
				new WriteCalCell().modifyCellElementValue(sessionIDInfor, req, reportXML);
			}
		}
		String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
		// reportIndex must be a decimal integer, because a missing or non-numeric value makes
		// parseInt throw; the cast assumes the shown workbook is a write workbook.
		WriteECReport tempReport = ((WriteWorkBook) sessionIDInfor.getWorkBook2Show()).getWriteReport(Integer.parseInt(reportIndex));
		// The deserialized job reaches the target sheet through this calculator attribute.
		c.setAttribute(DMLReport.KEY, tempReport);
		String xmlconf = WebUtils.getHTTPRequestParameter(req, "xmlconf");
		ClassSubmitJob job = GeneralXMLTools.readStringAsXMLable(xmlconf, ClassSubmitJob.class);
		job.doJob(c);
	}

	public String actionOP() {
		return "customevent";
	}

	/**
	 * Computes b^e mod n by squaring the reduced base for even exponents and multiplying in one
	 * factor for odd ones, e.g. modPow(3,5,7) = 3*modPow(3,4,7) = 3*modPow(2,2,7) =
	 * 3*modPow(4,1,7) = 12 mod 7 = 5.
	 */
	private static long modPow(long b, long e, long n) {
		long bb = (b % n);
		if (e == 0) {
			return 1;
		} else if (e == 1) {
			return bb;
		} else if (e % 2 == 0) {
			return modPow((bb * bb) % n, e / 2, n) % n;
		} else if (e % 2 == 1) {
			return (bb * modPow(bb, e - 1, n)) % n;
		} else {
			return 0;
		}
	}

	/**
	 * Accepts only a license whose runtime class is exactly one of two classes loaded by name; a
	 * class that fails to load stays null and cannot match. The license signature raised to a
	 * fixed power must then equal the current epoch second modulo 20000000, or this throws.
	 */
	private static void checkLicense() {
		License lic = FRCoreContext.getLicense();
		Class trailLicense = null;
		Class fineLicense = null;
		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
			// 类不存在时按非法许可证处理
		}
		if (lic.getClass() != fineLicense && lic.getClass() != trailLicense) {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
		long signature = lic.signature();
		long powValue = modPow(signature, 4922443, 27578387);
		if (
				System.currentTimeMillis() / 1000 % 20000000 != powValue) {
			throw new RuntimeException("Illegal license class signature:{code=" + powValue + ",signature=" + signature + "}.");
		}
	}

	static {
		// Runs once when the class is initialized; an exception from either check fails
		// initialization, so the action class cannot be used.
		CustomEventAction.checkFineAssist();
		CustomEventAction.checkLicense();
	}


	/**
	 * Throws unless FineAssist.signature is declared native and its value, raised to a fixed power
	 * modulo a fixed modulus, equals the current count of ten-second ticks modulo 10000.
	 */
	private static void checkFineAssist() {
		boolean b = true;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long c = System.currentTimeMillis() / 10000 % 10000;
		long s = FineAssist.signature();
		long k = modPow(s, 17690435, 26693207);

		if (!b || c != k) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + k + ",sign=" + s + "}.");
		}
	}
}
